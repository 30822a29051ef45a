package com.garvelin.mytodo;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.garvelin.mytodo.models.OilRecord;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {
    static final long DAY = 86400;
    static final long FIRST_DAY = 1780000000L;

    @Test
    public void listsRecordsNewestFirstWithTotalsAndConsumption() {
        insertRecord(300, 7.5f, 1000, 1, FIRST_DAY, FIRST_DAY + 3600);
        insertRecord(150, 7.5f, 1250, 0, FIRST_DAY + DAY, FIRST_DAY + DAY + 3600);
        insertRecord(150, 7.5f, 1500, 1, FIRST_DAY + 2 * DAY, FIRST_DAY + 2 * DAY + 3600);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView lv = (ListView) activity.findViewById(R.id.main_lv);
        assertEquals(5, lv.getCount());
        assertEquals(1500, ((OilRecord) lv.getItemAtPosition(2)).mileage);
        assertEquals(1250, ((OilRecord) lv.getItemAtPosition(3)).mileage);
        assertEquals(1000, ((OilRecord) lv.getItemAtPosition(4)).mileage);
        assertEquals("加油3次，总容量80.00升，共支出600.0元", text(activity, R.id.total_money));
        // 40 L bought after the first full fill, over 500 km
        assertEquals("近期油耗：8.00升/百公里，60.00元/百公里", text(activity, R.id.total_oil_wear_lately));
        assertEquals("平均油耗：8.00升/百公里，60.00元/百公里", text(activity, R.id.total_oil_wear_all));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
