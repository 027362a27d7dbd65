/*
 * Uploads pending local rows to a server and then marks or removes the rows the server
 * acknowledges. Each send method opens a DatabaseHelper, reads pending rows into an AparatPrijenos
 * tagged with funkcije.pubPoduzece and pubOJ, serializes it with Gson and sends it through
 * RequestServer.posaljiZahtjev under a tag. The reply is parsed as RezultatJson, and only the
 * identifiers listed in its akcijaOk are changed locally, so unconfirmed rows stay pending for the
 * next call. Server messages, server errors and exceptions go into _poruka, read through GetPoruka
 * after a call.
 */
package hr.talronor.punjenjeaparata;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import hr.talronor.punjenjeaparata.klase.AparatPrijenos;
import hr.talronor.punjenjeaparata.klase.AparatStavka;
import hr.talronor.punjenjeaparata.klase.RezultatJson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PodaciSlanjeNaServer {
    /**
     * Used only to open DatabaseHelper instances.
     */
    private Context context;
    /**
     * Never cleared between calls, so text from an earlier call remains if a later call sets
     * nothing.
     */
    private String _poruka ="";
    public PodaciSlanjeNaServer(Context obj){
        context=obj;
    }
    public String GetPoruka(){
        return _poruka;
    }

    /**
     * Sends stavke rows of funkcije.pubKorisnik whose kljucnet is NULL. zaTip and zaSkladiste
     * above 0 narrow the query, 0 or below means no filter. Example: zaTip 7, zaSkladiste 3
     * appends " AND tip=7  AND skladiste=3 ".
     */
    public boolean PosaljiPodatke(int zaTip, int zaSkladiste)
    {
        boolean sendStatus=true;
        DatabaseHelper dbHelper=new DatabaseHelper(context);
        String dodSel="";
        if (zaTip>0){
            dodSel=" AND tip="+String.valueOf(zaTip)+" ";
        }
        if (zaSkladiste>0){
            dodSel=dodSel+" AND skladiste="+String.valueOf(zaSkladiste)+" ";
        }
        int ukupnoStavaka=0;
        AparatPrijenos aparatPrijenos= new AparatPrijenos();
        aparatPrijenos.setPoduzece(funkcije.pubPoduzece);
        aparatPrijenos.setOrgJedinica(funkcije.pubOJ);
        ArrayList<AparatStavka> stavke = new ArrayList<>();
        try{
            //punjenja
            Cursor cur1=dbHelper.VratiPodatkeRaw("SELECT * FROM stavke WHERE korisnik='"+String.valueOf(funkcije.pubKorisnik).replace("'", "''")+"' AND kljucnet IS NULL " + dodSel);
            while (cur1.moveToNext()){
                int sta_id=cur1.getInt(cur1.getColumnIndexOrThrow("id"));
                int skladiste=cur1.getInt(cur1.getColumnIndexOrThrow("skladiste"));
                int artikl=cur1.getInt(cur1.getColumnIndexOrThrow("artikl"));
                int tipDb=cur1.getInt(cur1.getColumnIndexOrThrow("tip"));
                String korisnik=cur1.getString(cur1.getColumnIndexOrThrow("korisnik"));
                int iddok=cur1.getInt(cur1.getColumnIndexOrThrow("docID"));
                double kolicina=cur1.getDouble(cur1.getColumnIndexOrThrow("kolicina"));
                double cijena=cur1.getDouble(cur1.getColumnIndexOrThrow("cijena"));
                // datum is read as epoch milliseconds and formatted in the device's default time
                // zone; 0 in a UTC zone gives "1970-01-01 00:00:00".
                long l=cur1.getLong(cur1.getColumnIndexOrThrow("datum"));
                Date resultdate = new Date(l);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String datum=sdf.format(resultdate);
                String uuid=cur1.getString(cur1.getColumnIndexOrThrow("ident"));
                // Each row also carries funkcije.pubKorisnikSkladiste and a trailing 0 that do not
                // come from the table.
                stavke.add(new AparatStavka(sta_id
                        ,skladiste
                        ,tipDb
                        ,korisnik
                        ,artikl
                        ,kolicina
                        ,cijena
                        ,datum
                        ,uuid
                        ,iddok
                        ,funkcije.pubKorisnikSkladiste
                        ,0));
                ukupnoStavaka++;
            }
            cur1.close();
            aparatPrijenos.setStavke(stavke);

            // With no pending rows nothing is sent and _poruka is left untouched.
            if (stavke.size()>0){
                Gson gson = new Gson();
                String jsonData = gson.toJson(aparatPrijenos);
                RequestServer rserv=new RequestServer();
                String rez;
                // Type 7 goes under "#BROJACI"; every other value, 0 included, goes under "#INV".
                if (zaTip==7)
                    rez=rserv.posaljiZahtjev("#BROJACI", jsonData);
                else
                    rez=rserv.posaljiZahtjev("#INV", jsonData);
                try{
                    RezultatJson rezultat =gson.fromJson(rez, RezultatJson.class);
                    // Acknowledgements are applied only when uspjesanZapis is 1. For type 7
                    // confirmed rows get kljucnet=1, matched by id, which keeps them out of the
                    // next query; for other types they are deleted, matched by ident. The server's
                    // akcijaOk entries must therefore be ids for type 7 and ident values
                    // otherwise.
                    if (rezultat.getUspjesanZapis()==1){
                        if (rezultat.getAkcijaOk()!=null && rezultat.getAkcijaOk().size()>0){
                            for (String akcOK:rezultat.getAkcijaOk()){
                                if (zaTip==7){
                                    dbHelper.IzvrsiUpitNoRet("UPDATE stavke SET kljucnet=1 WHERE id = '"+String.valueOf(akcOK).replace("'", "''")+"' ");
                                }else{
                                    dbHelper.IzvrsiUpitNoRet("DELETE FROM stavke WHERE ident = '"+String.valueOf(akcOK).replace("'", "''")+"' ");
                                }
                            }
                            if (rezultat.getPoruke()!=null && rezultat.getPoruke().size()>0){
                                // Messages are joined with newlines and trimmed; ["a","b"] becomes
                                // "a\nb".
                                String porukaDisplay="";
                                for (String porukaM:rezultat.getPoruke()){
                                    porukaDisplay=porukaDisplay+porukaM+"\n";
                                }
                                if (!porukaDisplay.equals(""))
                                    _poruka=porukaDisplay.trim();
                            }
                        }
                    }
                    // Errors are checked whatever uspjesanZapis is, and they replace any messages
                    // stored just above.
                    if (rezultat.getGreske()!=null && rezultat.getGreske().size()>0){
                        String errorDisplay="";
                        for (String porukaG:rezultat.getGreske()){
                            errorDisplay=errorDisplay+porukaG+"\n";
                        }
                        if (!errorDisplay.equals(""))
                            _poruka=errorDisplay.trim();
                    }
                }catch(Exception exrez){
                    // Failures while parsing or applying the reply are prefixed here, unlike the
                    // outer catch.
                    _poruka ="NEUSPJEŠNO SLANJE PODATAKA: "+ exrez.getMessage();
                }
            }
        }catch(Exception ex){
            // Covers failures of the query, the serialization or the request; the finally block
            // closes the helper on every path.
            _poruka ="ERROR: "+ ex.toString();
        }finally{
            dbHelper.close();
        }

        return sendStatus;
    }

    /**
     * Sends every servisi row whose preneseno is 0 or NULL, with no filter on user. prikazPoruke
     * false drops the server's messages, but server errors are still stored in _poruka.
     */
    public boolean PosaljiServise(boolean prikazPoruke)
    {
        boolean sendStatus=true;
        DatabaseHelper dbHelper=new DatabaseHelper(context);
        String dodSel="";
        AparatPrijenos aparatPrijenos= new AparatPrijenos();
        aparatPrijenos.setPoduzece(funkcije.pubPoduzece);
        aparatPrijenos.setOrgJedinica(funkcije.pubOJ);
        ArrayList<ServisRow> lst = new ArrayList<>();
        try{
            //servisi
            Cursor cur1=dbHelper.VratiPodatkeRaw("SELECT * FROM servisi WHERE IFNULL(preneseno,0)=0 "+dodSel);
            while (cur1.moveToNext()){
                int id=cur1.getInt(cur1.getColumnIndexOrThrow("id"));
                int skladiste=cur1.getInt(cur1.getColumnIndexOrThrow("skladiste"));
                String guid=cur1.getString(cur1.getColumnIndexOrThrow("guid_servis"));
                String datum=cur1.getString(cur1.getColumnIndexOrThrow("datum"));
                String dat_uno=cur1.getString(cur1.getColumnIndexOrThrow("dat_uno"));
                String napomena=cur1.getString(cur1.getColumnIndexOrThrow("napomena"));
                String korisnik=cur1.getString(cur1.getColumnIndexOrThrow("korisnik"));
                String korisnikOrig=cur1.getString(cur1.getColumnIndexOrThrow("orig_kor"));
                // The two empty strings fill ServisRow fields that are not read from the table.
                lst.add(new ServisRow(id
                        , guid
                        , skladiste
                        , datum
                        , dat_uno
                        , korisnik
                        , ""
                        , napomena
                        , ""
                        , korisnikOrig));
            }
            cur1.close();
            aparatPrijenos.setServisi(lst);
            if (lst.size()>0){
                Gson gson = new Gson();
                String jsonData = gson.toJson(aparatPrijenos);
                RequestServer rserv=new RequestServer();
                String rezult;
                // Services always go under "#SERVISI", whatever the other settings are.
                rezult=rserv.posaljiZahtjev("#SERVISI", jsonData);
                try{
                    RezultatJson rezultat =gson.fromJson(rezult, RezultatJson.class);
                    if (rezultat.getUspjesanZapis()==1){
                        if (rezultat.getAkcijaOk()!=null && rezultat.getAkcijaOk().size()>0){
                            for (String akcOK:rezultat.getAkcijaOk()){
                                // Confirmed rows are matched by guid_servis and set to preneseno
                                // 1, so the IFNULL filter skips them on the next call.
                                dbHelper.IzvrsiUpitNoRet("UPDATE servisi SET preneseno = 1 WHERE guid_servis = '"+String.valueOf(akcOK).replace("'", "''")+"' ");
                            }
                            if (prikazPoruke && rezultat.getPoruke()!=null && rezultat.getPoruke().size()>0){
                                String porukaDisplay="";
                                for (String porukaM:rezultat.getPoruke()){
                                    porukaDisplay=porukaDisplay+porukaM+"\n";
                                }
                                if (!porukaDisplay.equals(""))
                                    _poruka=porukaDisplay.trim();
                            }
                        }
                    }
                    if (rezultat.getGreske()!=null && rezultat.getGreske().size()>0){
                        String errorDisplay="";
                        for (String porukaG:rezultat.getGreske()){
                            errorDisplay=errorDisplay+porukaG+"\n";
                        }
                        if (!errorDisplay.equals(""))
                            _poruka=errorDisplay.trim();
                    }
                }catch(Exception exrez){
                    // The "ERROR SYNC" prefix sets reply-handling failures apart from the outer
                    // catch's "ERROR:" text.
                    _poruka ="ERROR SYNC: "+ exrez.getMessage();
                }
            }
        }catch(Exception ex){
            _poruka ="ERROR: "+ ex.toString();
        }finally{
            dbHelper.close();
        }

        return sendStatus;
    }
}
