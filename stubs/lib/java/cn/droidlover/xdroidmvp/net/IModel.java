// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): marker type for network replies.
package cn.droidlover.xdroidmvp.net;

public interface IModel {
}
