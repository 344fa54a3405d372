package com.wellara.trivia.react.activity;

/**
 * 通关奖金分享页：同 "Universal" 分享组件页，奖金经 "LAUNCHOPTIONS" 传给组件
 */
public class SharePassReactActivity extends UniversalReactActivity {
}
