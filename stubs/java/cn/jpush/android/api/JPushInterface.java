// Stand-in for JPush's JPushInterface: only the extra key PushReceiver reads.
package cn.jpush.android.api;

public class JPushInterface {
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
}
