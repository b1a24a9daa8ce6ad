/*
 * Static helpers shared by the H5 engine modules. They post string messages to a Handler, turn
 * zero-padded native buffers into strings, close streams and connections, and read and write
 * private app files. They also parse URIs and pobo: parameter strings, look up platform modules,
 * launch chat or dial intents, exit the process and derive notification ids. None of them keep
 * state, and each works only on its arguments and the global platform objects it asks for.
 */
package com.galrero.h5browser.engine.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbH5Const;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

/**
 * H5相关工具类
 */
public class PbH5Utils {

    /**
     * Private, so the class is used only through its static methods.
     */
    private PbH5Utils() {
    }

    /**
     * 发送消息给Handler
     *
     * @param key     key(自定义key)
     * @param value   value(自定义value)
     * @param what    区分消息的类别
     * @param handler 处理消息的handler
     */
    protected static void sendH5Msg(String key, String value, int what, Handler handler) {
        if (null != handler) {
            // obtainMessage targets this handler, so sendToTarget queues the message on that
            // handler's thread. With a null handler nothing is sent.
            Message message = handler.obtainMessage();
            message.what = what;
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            message.setData(bundle);
            message.sendToTarget();
        }
    }


    /**
     * 去掉字节数组末尾的0后转为字符串
     *
     * @param bytes 要转换的字节数组
     * @return 数组为空时返回null
     */
    public static String getValidStr(byte[] bytes) {
        // Returns null for a null or empty array; otherwise it scans back from the end past zero
        // bytes.
        if (null != bytes && bytes.length != 0) {
            int index = 0;
            // Example: {65, 66, 0, 0} stops at index 1 and yields "AB". If every byte is zero,
            // index ends at -1 and the result is "".
            for (index = bytes.length - 1; index >= 0; index--) {
                if (bytes[index] != 0)
                    break;
            }
            // Decodes with the platform default charset, and zero bytes inside the data are kept.
            String result = new String(bytes, 0, index + 1);
            return TextUtils.isEmpty(result) ? "" : result;
        } else
            return null;

    }

    /**
     * Each close failure is printed and the loop goes on, so one failing stream does not keep the
     * rest from closing.
     */
    public static void closeStream(Closeable... closeables) {
        if (null != closeables && closeables.length != 0) {
            for (Closeable closeable : closeables) {
                if (null != closeable) {
                    try {
                        closeable.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Accepts mixed objects: Closeable ones are closed, HttpURLConnection ones are disconnected,
     * and anything else is skipped. A call with a single Closeable argument, as in
     * writeToLocalContextRoot, resolves to the Closeable overload above because it is more
     * specific.
     */
    public static void closeStream(Object... streams) {
        if (null != streams && streams.length != 0) {
            for (Object stream : streams) {
                if (null != stream) {
                    if (stream instanceof Closeable) {
                        try {
                            ((Closeable) stream).close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (stream instanceof HttpURLConnection) {
                        ((HttpURLConnection) stream).disconnect();
                    }
                }
            }
        }
    }

    /**
     * 根据拼接的url来获取属于哪一个模块
     */
    public static String getModuleFromUri(String uri) {
        String temp = null;
        // Addresses starting with http return null, and a null uri throws here.
        if (!uri.startsWith("http")) {
            // 替换掉本地文件的root地址
            String root = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath();
            // Relative paths are normalized first: repeated slashes collapse, and every occurrence
            // of "public" becomes "1000". The module is the segment after pbres plus one more
            // segment, or the segment after a leading number, or else the first segment.
            if (uri.indexOf(root) == -1) {
                String result = uri.replaceAll("/+", "/");
                result = result.replace("public", "1000");
                String split[] = result.split("/");
                // Examples: "pbres/a/hq/x.html" gives "hq", and "public/hq/x.html" becomes
                // "1000/hq/x.html" and also gives "hq". A leading slash leaves an empty first
                // segment, which isDigitsOnly accepts, so "/hq/x.html" also gives "hq".
                if (split.length != 0) {
                    // 这里需要考虑url是否以pbres或者市场编号开头的问题
                    if (split[0].equalsIgnoreCase("pbres") && split.length >= 3) {
                        temp = split[2];
                    } else if (TextUtils.isDigitsOnly(split[0]) && split.length >= 2) {
                        // 切除url前面的地址，取模块名和其他参数
                        temp = split[1];
                    } else
                        temp = split[0];
                }
            } else {
                // For a path under the app files directory, the text after the root and its
                // following separator is parsed again by the same rules.
                temp = getModuleFromUri(uri.substring(uri.indexOf(root) + root.length() + 1, uri.length()));
            }
        }
        return temp;
    }

    /**
     * 存储文件到本地的contextRoot
     *
     * @param context 上下文
     * @param name    文件名(保存在/data/data/packagename/files/下)
     * @param value   文件内容
     * @param code    文件编码
     * @return 写入成功返回0，写入异常返回-1
     */
    public static int writeToLocalContextRoot(Context context, String name, String value, String code) {
        BufferedWriter writer = null;
        int result = 0;
        try {
            // MODE_PRIVATE replaces any existing file of that name. An unknown encoding name fails
            // here and yields -1.
            writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE), code));
            writer.write(value);
        } catch (Exception e) {
            PbLog.e("write failed. IOException");
            e.printStackTrace();
            result = -1;
        } finally {
            // Runs on success and on failure, and closing the writer flushes its buffered text to
            // the file.
            closeStream(writer);
        }
        return result;
    }

    /**
     * 从本地读取contextRoot下指定文件名的文件
     *
     * @param context 上下文
     * @param name    文件名
     * @return 文件内容
     */
    @Nullable
    public static String readFromLocalContextRoot(Context context, String name) {
        BufferedReader reader = null;
        String data = null;
        try {
            // Reads with the platform default charset, unlike the write method, which takes an
            // explicit encoding.
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(name)));
            StringBuilder sb = new StringBuilder();
            String split = System.getProperty("line.separator", "\r\n");
            String temp = reader.readLine();
            while (null != temp) {
                sb.append(temp);
                // The separator is appended after every line, including the last, so a one-line
                // file "a" reads back as "a" plus a separator.
                sb.append(split);
                temp = reader.readLine();
            }
            // A missing or unreadable file leaves data null, and an empty file gives "".
            data = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(reader);
        }
        return data;
    }

    /**
     * 解析字符串到Bundle中
     *
     * @param params 参数字符串
     * @param bundle 格式化后的参数
     */

    public static void putIntoBundle(String params, Bundle bundle) {
        if (!TextUtils.isEmpty(params) && null != bundle) {
            // The pobo: prefix is stripped. If the rest contains "url", everything after "url" and
            // one more character becomes the url entry, and only the text before it is parsed
            // further, so the url value keeps its own & and = characters.
            if (params.startsWith("pobo:")) {
                params = params.substring("pobo:".length(), params.length());
                if (params.contains("url")) {
                    bundle.putString("url", params.substring(params.indexOf("url") + "url".length() + 1, params.length()));
                    params = params.substring(0, params.indexOf("url"));
                    putIntoBundle(params, bundle);
                } else
                    putIntoBundle(params, bundle);
            } else {
                // Example: "pageId=5&market=2&name=x" is split on & and each pair is handled by a
                // recursive call, giving int pageId 5, short market 2 and string name "x".
                if (params.contains("&")) {
                    String[] split = params.split("&");
                    for (String str : split) {
                        putIntoBundle(str, bundle);
                    }
                } else {
                    // Only the text between the first and second "=" becomes the value. A pair
                    // without "=" throws on split[1] and is skipped after the trace is printed.
                    String[] split = params.split("=");
                    try {
                        String key = split[0];
                        String value = split[1];
                        // Keys are matched ignoring case but stored under the fixed names pageId,
                        // market and groupflag, while other keys keep their own spelling.
                        if ("pageId".equalsIgnoreCase(key)) {
                            bundle.putInt("pageId", PbSTD.StringToInt(value));
                        } else if ("market".equalsIgnoreCase(key)) {
                            // The cast to short keeps only the low 16 bits of the parsed value.
                            bundle.putShort("market", (short) PbSTD.StringToInt(value));
                        } else if ("groupflag".equalsIgnoreCase(key)) {
                            bundle.putShort("groupflag", (short) PbSTD.StringToInt(value));
                        } else {
                            bundle.putString(key, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 中断HTTP连接
     *
     * @param connections 需要中断的连接
     */
    public static void closeConnection(HttpURLConnection... connections) {
        // Null entries are skipped.
        for (HttpURLConnection connection : connections) {
            if (null != connection)
                connection.disconnect();
        }
    }

    /**
     * 结束app进程
     */
    public static void reboot(Context context) {
        // Ends the whole JVM process with status 0.
        Runtime.getRuntime().exit(0);
    }

    /**
     * 查询指定名称的模块对象
     */
    public static Object queryModule(String name) {
        PbModuleObject moduleObject = new PbModuleObject();
        // The controller fills moduleObject as an out-parameter, and the result is whatever it
        // leaves in mModuleObj for this name.
        PbPlatMainController.getInstance().queryModule(name, 0, moduleObject);
        return moduleObject.mModuleObj;
    }

    /**
     * 拨打QQ和电话
     */
    public static void dailQQorPhone(String num, Context context) {
        if (!TextUtils.isEmpty(num)) {
            // The qq check runs first, so a string holding both markers is treated as chat. Every
            // occurrence of the marker is removed before the rest is used as the number.
            if (num.contains("qq")) {
                dialQQ(num.replace("qq", ""), context);
            } else if (num.contains("tel")) {
                dial(num.replace("tel", ""), context);
            }
        }
    }


    /**
     * 拨打QQ
     *
     * @param num 号码
     */
    public static void dialQQ(String num, Context context) {
        try {
            final String str = "mqqwpa://im/chat?chat_type=wpa&uin=%s&version=1";
            String url = String.format(str, num);
            // If no app can handle the chat address, a short toast is shown instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "请安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拨打电话
     *
     * @param num 号码
     */
    public static void dial(String num, Context context) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call.
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num)));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 得到notificationId
     * @param phone 消息提醒通知id
     */
    public static int getNotificationId(String phone) {
        int notificationId;
        try {
            // The remainder keeps the sign of the input, so a negative number gives a negative id.
            notificationId = (int) (PbSTD.StringToLong(phone) % PbH5Const.PB_MAX_NOTIFICATION_LIMIT);
        } catch (Exception e) {
            // If conversion throws, the current time in milliseconds is reduced by the same limit,
            // so the id is not repeatable between calls.
            e.printStackTrace();
            //处理账号号码异常的情况
            notificationId = (int) (System.currentTimeMillis() % PbH5Const.PB_MAX_NOTIFICATION_LIMIT);
        }
        return notificationId;
    }


    /**
     * 根据数值得到notificationId
     */
    public static int getNotificationId(long phone) {
        // Same reduction without parsing, and a negative input gives a negative id.
        return (int) (phone % PbH5Const.PB_MAX_NOTIFICATION_LIMIT);
    }
}
