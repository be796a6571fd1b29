// Stand-in for the Gson copy shaded into the JMessage SDK (cn.jiguang.sdk:jmessage, Jiguang repo
// only): malformed JSON.
package cn.jmessage.support.google.gson;

public class JsonSyntaxException extends RuntimeException {
    public JsonSyntaxException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
