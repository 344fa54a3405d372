/*
 * An activity with no members of its own; all behaviour comes from BaseActivity.
 */
package com.wellara.trivia.share;

import com.wellara.trivia.base.BaseActivity;

public class ShareActivity extends BaseActivity{
}
