// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): form helpers.
package cn.droidlover.xdroidmvp.kits;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;
import java.util.List;

public class Kits {
    /** True when every field has text; otherwise toasts the first empty field's name (content description, else hint). */
    public static boolean noEmpty(Context context, List<TextView> fields) {
        for (TextView v : fields) {
            if (TextUtils.isEmpty(v.getText().toString().trim())) {
                CharSequence name = v.getContentDescription();
                Toast.makeText(context, name != null ? name + "不能为空" : v.getHint() != null ? v.getHint() : "请填写完整", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}
