/*
 * Restores the app's database from a backup file on external storage. The user picks a file from
 * the funkcije.radniDir folder whose name contains _bcp and types a protection code. Only when a
 * file is selected and the code equals a fixed string does kopirajSaSDkartice copy that file over
 * the app's dbPunAparat database file. odabranaDatoteka carries the chosen name from the file
 * dialog to the copy step.
 */
package hr.talronor.punjenjeaparata;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.nio.channels.FileChannel;

public class VracanjeZastite extends AppCompatActivity {

    private static final String FTYPE = "_bcp";
    private static final int DIALOG_LOAD_FILE = 1000;
    // konstanta sa svojim paket imenom za folder gdje se baza nalazi
    static String package1 = "hr.talronor.punjenjeaparata";

    EditText scKey;
    Button odabirDat;
    Button btnVrati;



    private String[] mFileList;
    private File mPath;
    private String odabranaDatoteka = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vracanje_zastite);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //direktorij na SD kartici gdje se backup baze nalazi
        mPath = new File(Environment.getExternalStorageDirectory(), funkcije.radniDir);

        scKey = (EditText)findViewById(R.id.txtZastKod);
        odabirDat = (Button)findViewById(R.id.btnOdaberiBazu);
        odabirDat.setOnClickListener(new View.OnClickListener()	{
            public void onClick(View v) {
                // The list is rebuilt on every click, so files added since the last open appear.
                // onCreateDialog is called directly here and shows the dialog itself.
                loadFileList();
                onCreateDialog(DIALOG_LOAD_FILE);
            }
        });
        btnVrati = (Button)findViewById(R.id.btnVratiZast);
        btnVrati.setOnClickListener(new View.OnClickListener()	{
            public void onClick(View v) {
                vratiZastitu();
            }
        });
    }

    private void loadFileList() {
        if(mPath.exists()) {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    // Matches _bcp anywhere in the name, not only as a suffix.
                    return filename.contains(FTYPE);
                }
            };
            // File.list returns null on an I/O error, and onCreateDialog checks for that case.
            mFileList = mPath.list(filter);
        }
        else {
            // A missing folder gives an empty list, so the dialog opens with no items.
            mFileList= new String[0];
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

            }
        });

        switch(id) {
            case DIALOG_LOAD_FILE:
                builder.setTitle("Odaberite bazu podataka");
                // With a null list the dialog is only created, not shown.
                if(mFileList == null) {
                    dialog = builder.create();
                    return dialog;
                }
                builder.setItems(mFileList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked name is stored and shown on the button. Nothing is copied
                        // until the restore button is pressed.
                        odabranaDatoteka = mFileList[which];
                        odabirDat.setText(odabranaDatoteka);
                    }
                });
                break;
        }
        // builder.show creates and displays the dialog in one step.
        dialog = builder.show();
        return dialog;
    }

    private void vratiZastitu(){
        // The file check comes first, so a missing selection is reported before the code is
        // checked.
        if (odabranaDatoteka.compareTo("") == 0){
            Toast.makeText(VracanjeZastite.this, "Morate odabrati bazu podataka sa SD kartice.",
                    Toast.LENGTH_LONG).show();
        }else{
            if (scKey.getText().toString().compareTo("<ZASTITNI_KOD>") != 0) {
                Toast.makeText(VracanjeZastite.this, "Morate unijeti ispravan zaštitni kod.",
                        Toast.LENGTH_LONG).show();
            }else{
                kopirajSaSDkartice();
            }
        }
    }

    private void kopirajSaSDkartice(){
        try {
            File sd = new File(Environment.getExternalStorageDirectory(), funkcije.radniDir);
            File data = Environment.getDataDirectory();

            // folder gdje se nalazi baza podataka na mobitelu
            String currentDBPath = "//data//" + package1 + "//databases//dbPunAparat";
            // ime odabrane datoteke na SD kartici
            String backupDBPath = odabranaDatoteka;
            File backupDB = new File(sd, backupDBPath);
            File currentDB = new File(data, currentDBPath);

            if (backupDB.exists()) {
                // FileOutputStream truncates the live database file first, and transferFrom then
                // copies src.size bytes starting at position 0. Try-with-resources closes both
                // channels even when the copy throws, so the success toast appears only after a
                // full copy.
                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                Toast.makeText(VracanjeZastite.this, "Podaci su uspješno vraćeni!",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(VracanjeZastite.this, "Nema baze podataka za kopiranje!",
                        Toast.LENGTH_SHORT).show();
            }
        }catch(Exception ex){
            // Any failure during lookup, truncation or copying ends here and shows the exception
            // message.
            Toast.makeText(VracanjeZastite.this, "Greška kod kopiranja: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
