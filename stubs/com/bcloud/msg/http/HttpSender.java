// Stand-in for the bcloud SMS gateway client (HttpSender): it sends nothing, only prints the
// phone numbers and the text on standard output and answers as if the gateway accepted them.
package com.bcloud.msg.http;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HttpSender {

    /** Prints "SMS <mobiles>: <content>" and returns "<yyyyMMddHHmmss>,0" (0 = accepted). */
    public static String batchSend(String url, String account, String pswd, String mobiles, String content,
                                   boolean needstatus, String product, String extno) throws Exception {
        System.out.println("SMS " + mobiles + ": " + content);
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ",0";
    }
}
