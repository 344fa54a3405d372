package com.wellara.trivia.react.activity;

/**
 * 复活卡分享页：即 "Universal" 分享组件页（UniversalReactActivity）
 */
public class ShareNormalReactActivity extends UniversalReactActivity {
}
