// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): the do-nothing presenter the screens use.
package cn.droidlover.xdroidmvp.mvp;

public class DPresent implements IPresent {
}
