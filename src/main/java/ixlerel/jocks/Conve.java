/*
 * Shows one coupon screen, with today's day and month in the validity label and the image whose
 * URL comes in the launching intent's "img" extra, which LoadImage receives together with the
 * imgcup view.
 */
package ixlerel.jocks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Conve extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conve);
        TextView fecha = findViewById(R.id.textView5);
        Date today = Calendar.getInstance().getTime();
        // The pattern "dd/MM" turns the fifth of March into "05/03", so the label carries day and
        // month but no year.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM");
        String Dia = formatter.format(today);
        fecha.setText("V\u00c1LIDO SOLO DURANTE EL "+Dia);
        Intent inte = getIntent();
        String urlimg = inte.getExtras().getString("img");
        ImageView img = findViewById(R.id.imgcup);
        new LoadImage(img).execute(urlimg);

    }
}
