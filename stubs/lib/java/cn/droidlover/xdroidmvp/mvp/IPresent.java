// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): the presenter marker type.
package cn.droidlover.xdroidmvp.mvp;

public interface IPresent {
}
