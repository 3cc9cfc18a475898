// Stand-in for Umeng social SDK's SHARE_MEDIA (the platforms the app names).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { QQ, WEIXIN }
