/*
 * Activity that receives Weibo share callbacks; all behavior is inherited.
 */
package com.wellara.trivia;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
