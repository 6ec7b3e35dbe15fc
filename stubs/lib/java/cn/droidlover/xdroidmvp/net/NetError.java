// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): a failed request, carrying its cause and message.
package cn.droidlover.xdroidmvp.net;

public class NetError extends Exception {
    public NetError(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
