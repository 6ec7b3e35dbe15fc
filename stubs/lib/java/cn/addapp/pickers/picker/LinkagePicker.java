// Stand-in for cn.addapp.pickers LinkagePicker: only its DataProvider interface is used.
package cn.addapp.pickers.picker;

import java.util.List;

public class LinkagePicker {
    private LinkagePicker() {}

    public interface DataProvider {
        List<String> provideFirstData();
        List<String> provideSecondData(int firstIndex);
        List<String> provideThirdData(int firstIndex, int secondIndex);
        boolean isOnlyTwo();
    }
}
