package a.b.k;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * AppCompatActivity under its short name; t sets the toolbar as the action bar.
 */
public class h extends AppCompatActivity {

    public void t(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
