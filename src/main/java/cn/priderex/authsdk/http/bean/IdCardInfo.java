package cn.priderex.authsdk.http.bean;

/**
 * 身份证信息
 */
public class IdCardInfo {
}
