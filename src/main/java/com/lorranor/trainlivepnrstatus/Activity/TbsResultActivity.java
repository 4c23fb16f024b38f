package com.lorranor.trainlivepnrstatus.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranor.trainlivepnrstatus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the trains of a getTrains.aspx reply (extra "mess") under the travel date (extra "date").
 * Trains are separated by "~~~~~~~~"; after "~^" each holds "~"-separated fields: number, name,
 * source name and code, destination name and code, from name and code, to name and code,
 * departure, arrival, travel time and seven running-day flags, Monday first. Tapping a train opens
 * its schedule.
 */
public class TbsResultActivity extends AppCompatActivity {
    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    /**
     * Filled in the same order as the rows, so a tapped row's position indexes its train number.
     */
    private final List<String> trainNumbers = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs_result);
        ((TextView) findViewById(R.id.tvResDate)).setText(getIntent().getCharSequenceExtra("date"));
        List<String> rows = new ArrayList<String>();
        for (String train : getIntent().getStringExtra("mess").split("~~~~~~~~")) {
            // A reply with no train, such as "~~~~~No direct trains found", has no "~^" and leaves
            // the list empty.
            if (!train.contains("~^"))
                continue;
            // A block needs at least 20 fields after "~^". With fewer, reading the day flags
            // throws.
            String[] f = train.substring(train.indexOf("~^") + 2).split("~");
            String days = "";
            // Flags 13 to 19 are Monday to Sunday, and "1" means the train runs. For example,
            // flags 1,1,1,1,1,1,0 give "Runs Mon Tue Wed Thu Fri Sat".
            for (int d = 0; d < 7; d++)
                if (f[13 + d].equals("1"))
                    days += DAYS[d] + " ";
            trainNumbers.add(f[0]);
            // Three lines: number and name, then from code and departure to to code and arrival,
            // as in "KOTA 03:25 -> NDLS 08:32", then travel time and days.
            rows.add(f[0] + " " + f[1] + "\n" + f[7] + " " + f[10] + " -> " + f[9] + " " + f[11] + "\nTravel " + f[12] + " | Runs " + days.trim());
        }
        ListView list = (ListView) findViewById(R.id.trainList);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(TbsResultActivity.this, TrainSchaduleActivity.class).putExtra("mess", trainNumbers.get(position)));
            }
        });
    }
}
