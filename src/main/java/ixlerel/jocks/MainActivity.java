/*
 * Builds the main screen of a promotions app: onCreate loads five promo images through
 * DownloadImageTask, starts a ViewFlipper that changes view every 3 seconds, and wires buttons
 * that open other activities or outside web pages. Tapping a promo image opens Conve with that
 * image's address, and the first four images also record a combo name and today's dd/MM date in
 * the first free of three preference slots (Promo1..Promo3 with Dia1..Dia3). Images two to five
 * also send an order request through CargarDatos, which calls downloadUrl and readIt off the main
 * thread to fetch at most 500 characters of a GET response. descargarimg and Consultardatos parse
 * a JSON array of objects with an "img" field into the Imagen fields and set carga.
 */
package ixlerel.jocks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity {

    /**
     * Image names taken from the "img" field of the promos JSON; Consultardatos fills all four
     * from the first four array elements, while descargarimg writes only Imagen.
     */
    String Imagen;
    String Imagen2;
    String Imagen3;
    String Imagen4;
    /**
     * Set to true once a promos JSON array has been parsed without a JSONException; it is never
     * reset to false in this class.
     */
    boolean carga;
    ImageView img1;
    /**
     * Value written into a Promo slot when the matching image is tapped: img1 writes combo1, img2
     * combo2, img3 combo3, img4 combo4, and img5 writes no slot.
     */
    public String combo1 = "combo1";
    public String combo2 = "combo2";
    public String combo3 = "combo3";
    public String combo4 = "combo4";
    /**
     * Base address of the promos directory; the btnspo click handler declares a local uri that
     * hides this field inside that handler.
     */
    public String uri = "http://api.example:8082/jocksweb/app/promos/";
    /**
     * Emptied at the start of each descargarimg call.
     */
    ArrayList Desc = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        img1 = findViewById(R.id.img1);
        // Each DownloadImageTask gets its target view in the constructor and the image address as
        // its execute argument, so the five downloads run as separate tasks.
        new DownloadImageTask(img1)
               .execute("http://cdn.example/app/promo1.png");
        ImageView img2 = findViewById(R.id.img2);
        new DownloadImageTask(img2)
                .execute("http://cdn.example/app/promo2.png");
        ImageView img3 = findViewById(R.id.img3);
        new DownloadImageTask(img3)
                .execute("http://cdn.example/app/promo3.png");
        ImageView img4 = findViewById(R.id.img4);
        new DownloadImageTask(img4)
                .execute("http://cdn.example/app/promo4.png");
        ImageView img5 = findViewById(R.id.img5);
        new DownloadImageTask(img5)
                .execute("http://cdn.example/app/promo5.png");
        SharedPreferences myPreferences
                = PreferenceManager.getDefaultSharedPreferences(this);
        // Each read falls back to "unknown" when the key has never been written.
        String Promo1 = myPreferences.getString("Promo1","unknown");
        String Promo2 = myPreferences.getString("Promo2","unknown");
        String Promo3 = myPreferences.getString("Promo3","unknown");
        String Dia1 = myPreferences.getString("Dia1","unknown");
        String Dia2 = myPreferences.getString("Dia2","unknown");
        String Dia3 = myPreferences.getString("Dia3","unknown");

        Date today = Calendar.getInstance().getTime();
        // The dd/MM pattern keeps only day and month, e.g. 5 March becomes 05/03, so the year is
        // not recorded.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM");
        final String fechaactual = formatter.format(today);


        Button btn = findViewById(R.id.button);
        // Opens Main2Activity with request code 0, the same code every activity started from this
        // screen uses.
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),Main2Activity.class);
                startActivityForResult(intent,0);
            }
        });
        Button btnspo = findViewById(R.id.button7);
        btnspo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // DAY_OF_WEEK is read at click time, so the page follows the day the button is
                // pressed; Calendar numbers Sunday 1 through Saturday 7.
                int dia = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                Uri uri;
                Intent intent7;
                // Each of the seven days maps to its own playlist page opened with ACTION_VIEW;
                // the default branch starts nothing.
                switch (dia){
                    case Calendar.SUNDAY: // Domingo
                        uri = Uri.parse("https://open.spotify.com/user/examplemusic/playlist/0WmzpktiscdnhRfdUd0qSV");
                        intent7 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent7);
                        break;
                    case Calendar.MONDAY: // lunes
                        uri = Uri.parse("https://open.spotify.com/user/examplemusic/playlist/2VJo69MCoYULrAiIHKSWUd");
                        intent7 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent7);
                        break;
                    case Calendar.TUESDAY: // martes
                        uri = Uri.parse("https://open.spotify.com/user/examplemusic/playlist/6eDeOJDGCp3ZsihrT8seFt");
                        intent7 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent7);
                        break;
                    case Calendar.WEDNESDAY: // miercoles
                        uri = Uri.parse("https://open.spotify.com/user/examplemusic/playlist/7FKQzzLct9WmAbXHZCvMon");
                        intent7 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent7);
                        break;
                    case Calendar.THURSDAY: // jueves
                        uri = Uri.parse("https://open.spotify.com/user/examplemusic/playlist/3upxnNWuDbU9MxSrqwoAcZ");
                        intent7 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent7);
                        break;
                    case Calendar.FRIDAY: // viernes
                        uri = Uri.parse("https://open.spotify.com/user/examplemusic/playlist/09McwthciDKSkZPA5QFHWJ");
                        intent7 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent7);
                        break;
                    case Calendar.SATURDAY: //sabado
                        uri = Uri.parse("https://open.spotify.com/user/examplemusic/playlist/2DekvUFxhwVRwhD6lXnDZ3");
                        intent7 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent7);
                        break;
                        default:
                            break;
                }

            }
        });
        ViewFlipper vif = findViewById(R.id.Flip1);
        // 3000 ms between flips; startFlipping begins the automatic cycle as soon as the layout is
        // shown.
        vif.setFlipInterval(3000);
        vif.startFlipping();
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),Conve.class);
                SharedPreferences myPreferences
                        = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                SharedPreferences.Editor myEditor = myPreferences.edit();

                String promo1 = myPreferences.getString("Promo1","unknown");
                Date today = Calendar.getInstance().getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM");
                String Dia= formatter.format(today);
                // Fills the first slot whose getString result is the "unknown" default, in the
                // order Promo1, Promo2, Promo3, writing combo1 and the date into the matching Dia
                // key; when all three hold values, nothing is written.
                if (promo1 == "unknown"){
                    myEditor.putString("Promo1",combo1);
                    myEditor.putString("Dia1",Dia);
                    // commit writes synchronously before Conve is started, so the stored slot is
                    // in place by the time the next screen reads preferences.
                    myEditor.commit();
                }else{
                    String promo2 = myPreferences.getString("Promo2","unknown");
                    if (promo2 == "unknown"){
                        myEditor.putString("Promo2",combo1);
                        myEditor.putString("Dia2",Dia);
                        myEditor.commit();
                    }else{
                        String promo3 = myPreferences.getString("Promo3","unknown");
                        if (promo3 == "unknown"){
                            myEditor.putString("Promo3",combo1);
                            myEditor.putString("Dia3",Dia);
                            myEditor.commit();
                        }
                    }
                }

                // Conve receives the tapped image's address under the "img" extra.
                intent.putExtra("img", "http://cdn.example/app/promo1.png");
                startActivityForResult(intent,0);

            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences myPreferences
                        = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                Intent intent5 = new Intent(v.getContext(),Conve.class);
                intent5.putExtra("img", "http://cdn.example/app/promo2.png");
                SharedPreferences.Editor myEditor = myPreferences.edit();

                String promo1 = myPreferences.getString("Promo1","unknown");
                Date today = Calendar.getInstance().getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM");
                String Dia= formatter.format(today);
                String imagen = "promo2.jpg";
                // The request carries today's dd/MM date and the image name, e.g.
                // fecha=05/03&nomimg=promo2.jpg; downloadUrl only encodes spaces, so the slash
                // goes into the query as written. It runs in the background while the slot update
                // and activity start continue.
                new CargarDatos().execute("http://api.example:8082/jocksweb/app/pedido.php?mail=1&idmenu=1&fecha="+ Dia + "&nomimg=" + imagen);

                // Same three-slot fill as img1, writing combo2.
                if (promo1 == "unknown"){

                    myEditor.putString("Promo1",combo2);
                    myEditor.putString("Dia1",Dia);
                    myEditor.commit();
                }else{
                    String promo2 = myPreferences.getString("Promo2","unknown");
                    if (promo2 == "unknown"){
                        myEditor.putString("Promo2",combo2);
                        myEditor.putString("Dia2",Dia);
                        myEditor.commit();
                    }else{
                        String promo3 = myPreferences.getString("Promo3","unknown");
                        if (promo3 == "unknown"){

                            myEditor.putString("Promo3",combo2);
                            myEditor.putString("Dia3",Dia);
                            myEditor.commit();
                        }
                    }
                }

                startActivityForResult(intent5,0);
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences myPreferences
                        = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                Intent intent5 = new Intent(v.getContext(),Conve.class);

                intent5.putExtra("img", "http://cdn.example/app/promo3.png");
                SharedPreferences.Editor myEditor = myPreferences.edit();

                String promo1 = myPreferences.getString("Promo1","unknown");
                Date today = Calendar.getInstance().getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM");
                String Dia= formatter.format(today);
                String imagen = "promo3.jpg";
                new CargarDatos().execute("http://api.example:8082/jocksweb/app/pedido.php?mail=1&idmenu=1&fecha="+ Dia + "&nomimg=" + imagen);

                // Same three-slot fill as img1, writing combo3.
                if (promo1 == "unknown"){
                    myEditor.putString("Promo1",combo3);
                    myEditor.putString("Dia1",Dia);
                    myEditor.commit();
                }else{
                    String promo2 = myPreferences.getString("Promo2","unknown");
                    if (promo2 == "unknown"){
                        myEditor.putString("Promo2",combo3);
                        myEditor.putString("Dia2",Dia);
                        myEditor.commit();
                    }else{
                        String promo3 = myPreferences.getString("Promo3","unknown");
                        if (promo3 == "unknown"){
                            myEditor.putString("Promo3",combo3);
                            myEditor.putString("Dia3",Dia);
                            myEditor.commit();
                        }
                    }
                }

                startActivityForResult(intent5,0);
            }
        });
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences myPreferences
                        = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                Intent intent5 = new Intent(v.getContext(),Conve.class);

                intent5.putExtra("img", "http://cdn.example/app/promo4.png");

                String promo1 = myPreferences.getString("Promo1","unknown");
                Date today = Calendar.getInstance().getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM");
                String Dia= formatter.format(today);
                String imagen = "promo4.jpg";
                new CargarDatos().execute("http://api.example:8082/jocksweb/app/pedido.php?mail=1&idmenu=1&fecha="+ Dia + "&nomimg=" + imagen);

                // Same three-slot fill, writing combo4; here an editor is only created inside the
                // branch that writes.
                if (promo1 == "unknown"){
                    SharedPreferences.Editor myEditor = myPreferences.edit();
                    myEditor.putString("Promo1",combo4);
                    myEditor.putString("Dia1",Dia);
                    myEditor.commit();
                }else{
                    String promo2 = myPreferences.getString("Promo2","unknown");
                    if (promo2 == "unknown"){
                        SharedPreferences.Editor myEditor = myPreferences.edit();
                        myEditor.putString("Promo2",combo4);
                        myEditor.putString("Dia2",Dia);
                        myEditor.commit();
                    }else{
                        String promo3 = myPreferences.getString("Promo3","unknown");
                        if (promo3 == "unknown"){
                            SharedPreferences.Editor myEditor = myPreferences.edit();
                            myEditor.putString("Promo3",combo4);
                            myEditor.putString("Dia3",Dia);
                            myEditor.commit();
                        }
                    }
                }

                startActivityForResult(intent5,0);
            }
        });
        img5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences myPreferences
                        = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                Intent intent5 = new Intent(v.getContext(),Conve.class);
                intent5.putExtra("img", "http://cdn.example/app/promo5.png");

                String promo1 = myPreferences.getString("Promo1","unknown");
                Date today = Calendar.getInstance().getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM");
                String Dia= formatter.format(today);
                String imagen = "promo5.jpg";
                // img5 sends the order request and opens Conve but writes no Promo or Dia key.
                new CargarDatos().execute("http://api.example:8082/jocksweb/app/pedido.php?mail=1&idmenu=1&fecha="+ Dia + "&nomimg=" + imagen);

                startActivityForResult(intent5,0);
            }
        });
        Button btcup = findViewById(R.id.button5);
        // Opens Main22Activity with a fixed cant extra of 5 and reads the stored promo slots.
        btcup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int cant = 5;
                Intent intent5 = new Intent(v.getContext(), Main22Activity.class);
                SharedPreferences myPreferences
                        = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                List < String > promos = new ArrayList<String>();
                List<String> itemList = new ArrayList<String>();
                intent5.putExtra("cant",cant);
                String promo1 = myPreferences.getString("Promo1","unknown");
                String promo2 = myPreferences.getString("Promo2","unknown");
                String promo3 = myPreferences.getString("Promo3","unknown");
                String promo4 = myPreferences.getString("Promo4","unknown");
                String promo5 = myPreferences.getString("Promo5","unknown");
                startActivityForResult(intent5,0);
                // Collects filled slots in order and stops at the first default one, e.g. a set
                // Promo3 after an unset Promo2 is not added.
                if (promo1 != "unknown"){
                    promos.add(promo1);
                    if (promo2 != "unknown"){
                        promos.add(promo2);
                        if (promo3 != "unknown"){
                            promos.add(promo3);
                        }
                    }
                }
            }
        });
        Button btnglov = findViewById(R.id.button3);
        btnglov.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Opens the store page in whatever app handles ACTION_VIEW for that address.
                Uri uri = Uri.parse("https://glovoapp.com/es/example-store/");
                Intent intent7 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent7);
            }
        });
    }

    /**
     * Performs a blocking GET, so it is called from doInBackground of the AsyncTasks below; only
     * spaces are percent-encoded, e.g. "a b" becomes "a%20b". Returns at most the first 500
     * characters of the body decoded as UTF-8, and any network failure propagates as IOException.
     */
    private String downloadUrl(String myurl) throws IOException {
        Log.i( "URL", "" + myurl );
        String url2 = myurl.replace( " ", "%20" );
        InputStream is = null;
        // Only the first 500 characters of the retrieved
        // web page content are read.
        int len = 500;

        try {
            URL url = new URL(url2);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Read timeout 10 s and connect timeout 15 s; when either expires the caller gets an
            // IOException.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // The status is only logged; for error statuses such as 404, getInputStream throws
            // IOException, which reaches the caller.
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            return readIt(is, len);
        } finally {
            // Makes sure that the InputStream is closed
            if (is != null) {
                // Runs on both the normal return and the exception path, so the stream is closed
                // even when readIt throws.
                is.close();
            }
        }
    }

    /**
     * Reads up to len chars, not bytes, looping because Reader.read may return fewer than asked.
     * Example: len 500 with a 120-char body gives count 120 and a 120-char string; a 2000-char
     * body yields its first 500 chars. An empty body returns an empty string.
     */
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        int count = 0;
        int read;
        // count < len is tested first, so read is not called with a zero-length request once the
        // buffer is full; such a call would return 0 and the loop would never end.
        while (count < len && (read = reader.read(buffer, count, len - count)) != -1) {
            count += read;
        }
        return new String(buffer, 0, count);
    }
    /**
     * Shows a progress dialog, then requests the promos query asynchronously with AsyncHttpClient
     * and parses the reply in onSuccess.
     */
    private void descargarimg() {

        Desc.clear();

        final ProgressDialog progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("Cargando Imagenes...");
        progressdialog.show();

        AsyncHttpClient cliente = new AsyncHttpClient();
        cliente.get("http://api.example:8082/jocksweb/app/promos/querypromos.php", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // The dialog is dismissed only for status 200; for any other status reaching
                // onSuccess, and in the empty onFailure, it stays on screen.
                if (statusCode==HttpURLConnection.HTTP_OK)
                {
                    progressdialog.dismiss();
                    try
                    {
                        JSONArray jsonarray=new JSONArray(new String(responseBody));
                        int i;
                        for (i=0;i<jsonarray.length();i++)
                        {
                            // Each pass overwrites Imagen, so after the loop it holds the last
                            // element's img; an empty array leaves Imagen unchanged but still sets
                            // carga.
                            Imagen = jsonarray.getJSONObject(i).getString("img");
                        }
                        carga = true;
                    }
                    catch (JSONException e)
                    {
                        // A body that is not a JSON array, or an element without "img", ends
                        // parsing here with carga left as it was.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


            }


        });

    }
    /**
     * Sends an order request (urls[0], the pedido.php url) in the background.
     */
    private class CargarDatos extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                // The response text is returned, or null on IOException, but the class has no
                // onPostExecute, so only the request itself has an effect.
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                Log.e("CargarDatos", "" + e);
                return null;
            }
        }
    }
    /**
     * Downloads a JSON array in the background, then in onPostExecute copies the img of its first
     * four elements into Imagen to Imagen4 and shows a toast.
     */
    private class Consultardatos extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            // urls comes from the execute() call: urls[0] is the url.
            String s = "Unable to retrieve web page. URL may be invalid.";
            try {
                // On IOException s keeps the placeholder message, which then fails JSON parsing in
                // onPostExecute.
                s= downloadUrl(urls[0]);
            } catch (IOException e) {
            }
            return s;

        }
        // onPostExecute parses the downloaded image names.
        @Override
        protected void onPostExecute(String result) {
            JSONArray ja ;
            try {
                // Needs at least four elements: with three, Imagen to Imagen3 are assigned, then
                // getJSONObject(3) throws, so carga stays unchanged and no toast appears. A reply
                // longer than 500 chars is cut by readIt and can also fail here.
                ja = new JSONArray(result);

                Imagen = ja.getJSONObject(0).getString("img");
                Imagen2 = ja.getJSONObject(1).getString("img");
                Imagen3 = ja.getJSONObject(2).getString("img");
                Imagen4 = ja.getJSONObject(3).getString("img");
                // Reached only after all four names are read, just before carga is set.
                Toast.makeText(MainActivity.this,"Termino la carga de imagenes",Toast.LENGTH_SHORT).show();
                carga = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
