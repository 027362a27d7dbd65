/*
 * Keeps the app's local SQLite database: it names every table and column as constants, builds the
 * schema and its indexes on first open, and seeds one user, one company, four articles and one
 * parameter row. Reads and writes go through generic helpers that take a table name with column
 * and value arrays, or whole SQL strings, so callers must use these constants to match the schema.
 * Each helper gets the helper-managed database from getReadableDatabase or getWritableDatabase,
 * and many close it before returning; the next call reopens it. Helpers that return a cursor leave
 * closing it to the caller.
 */
package hr.talronor.punjenjeaparata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DatabaseHelper extends SQLiteOpenHelper{
	/**
	 * Database file name handed to SQLiteOpenHelper; a different name opens a different file,
	 * which onCreate builds and seeds from scratch.
	 */
	static final String dbName="dbPunAparat";
	
	//tabela korisnika
    static final String tabKorisnici="korisnici";
    static final String colID="id";
    static final String colSifra="korisnik";
    static final String colName="imeprezime";
    static final String colLozinka="lozinka";
    static final String colOIB="OIB";
    static final String colPartner="partner";
    static final String colSkladiste="skladiste";
    static final String colNivo="nivo";

    //tabela artikala
    public static final String tabArtikli="artikli";
    public static final String artID="id";
    public static final String artArtikl="artikl";
    public static final String artNazivArtikl="naziv";
    public static final String artCijena="cijena";
    public static final String artGrupa="grupa";
    public static final String artBarkod="barkod";
    public static final String artPasivan="pasivan";
    public static final String artJmj="jmj";
    public static final String artLimit="limit_kolicina";
    public static final String artLimitJmj="limit_jmj";
     
    //tabela log poruka
    static final String tabLogPoruke="log_poruke";
    static final String logID="id";
    static final String logDatum="datum";
    static final String logKorisnik="korisnik";
    static final String logTip="tip";
    static final String logPoruka="poruka";
    /**
     * The column is spelled preseno, unlike vozkmPreneseno and servPreneseno, so SQL written by
     * hand must use that spelling.
     */
    static final String logPreneseno="preseno";
    
    
    //tabela dokumenatcije
    static final String tabDokumenti="dokumenti";
    static final String docID="id";
    static final String docVrsta="vrsta";
    static final String docGodina="godina";
    static final String docBroj="broj";
    static final String docDatum="datum";
    static final String docKorisnik="korisnik";
    
    //tabela stavki
    static final String tabStavke="stavke";
    static final String staID="id";
    static final String staSkladiste="skladiste";
    static final String staTip="tip";
    static final String staKorisnik="korisnik";
    static final String staDatum="datum";
    static final String staIDDOC="docID";
    static final String staArtikl="artikl";
    static final String staKolicina="kolicina";
    static final String staCijena="cijena";
    static final String staKljucNET="kljucnet";
    static final String staUUID="ident";

    
    //tabela skladista
    public static final String tabSkladista="skladista";
    /**
     * Unlike most tables here, the key column of skladista is skladiste_id, so where clauses and
     * joins must use sklID rather than an id name.
     */
    public static final String sklID="skladiste_id";
    public static final String sklNaziv="naziv";
    public static final String sklOznaka="oznaka";
    public static final String sklMjesto="mjesto";
    public static final String sklAdresa="adresa";
    public static final String sklVrsta="vrsta";

    //tabela poduzeca
    static final String tabPoduzece="poduzece";
    /**
     * Likewise the company key column is pod_id.
     */
    static final String podID="pod_id";
    static final String podOIB="oib";
    static final String podNaziv="naziv";
    static final String podAdresa="adresa";
    static final String podMjesto="mjesto";
    static final String podVrsta="vrsta";
        
    
    //tabela parametara
	static final String tabParametri="parametri";
	static final String parID="id";
	static final String parPoduzece="poduzece";
	static final String parOJ="oj";
	static final String parBazaGlavna="glavna";
	static final String parBazaPomocna="pomocna";
	static final String parTip="tipunosa";
	static final String parWebServer="webserver";
	static final String parWebMetoda="webmetoda";
	static final String parWebNamespace="webnamespace";
	static final String parAparatId="aparat_id";
	static final String parRegistriranAparat="reg_aparat";
	
	//TABELA KARTICE
	static final String tabKartica="kartica";
	static final String karID="id";
	static final String karPoduzece="poduzece";
	static final String karOrgJed="org_jedinica";
	static final String karSkladiste="skladiste";
	static final String karKorisnik="korisnik";
	static final String karArtikl="artikl";
	static final String karKolicina="kolicina";
	static final String karDatum="datum";
	static final String karCijena="cijena";

	//TABELA VOZILA
	static final String tabVozila="vozila";
	static final String vozID="id";
	static final String vozSifra="sif_vozila";
	static final String vozModel="model";
	static final String vozRegOznaka="registarska_oznaka";
	
	//TABELA VOZILA KILOMETRI
	static final String tabVozilaKilometri="vozila_kilometri";
	static final String vozkmID="id";
	static final String vozkmSifra="sif_vozila";
	static final String vozkmDatum="datum";
	static final String vozkmKilometri="kilometri";
	static final String vozkmKorisnik="korisnik";
	static final String vozkmDatUno="dat_uno";
	static final String vozkmPreneseno="preneseno";

	//TABELA SERVISI
	public static final String tabServisi="servisi";
	public static final String servId="id";
	public static final String servGuid="guid_servis";
	public static final String servSkladiste="skladiste";
	public static final String servDatum="datum";
	public static final String servKorisnik="korisnik";
	public static final String servKorisnikOriginal="orig_kor";
	public static final String servDatUno="dat_uno";
	public static final String servNapomena="napomena";
	public static final String servOstalo="ostalo";
	public static final String servPreneseno="preneseno";

	
	//KLJUC ZA APLIKACIJU
	public static final String REGKEYNET="rkeyPunAparat";

	
    public DatabaseHelper(Context ctx) {
    // 33 is the schema version stored in the database file: with no file SQLiteOpenHelper calls
    // onCreate, and with a file of a lower version it calls onUpgrade, both on the first
    // getReadableDatabase or getWritableDatabase.
    super(ctx, dbName, null, 33);
    }
   
    //stvaranje tabela
    @Override
    public void onCreate(SQLiteDatabase db) {
            
            // artID is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the rowid and the
            // seed rows set it by hand; artArtikl has TEXT affinity, so the integers that
            // UbaciArtikle puts are stored as text such as "1".
            db.execSQL("CREATE TABLE " + tabArtikli + " (" + artID + " INTEGER PRIMARY KEY, " + artArtikl + " TEXT NOT NULL," 
            		+ artNazivArtikl + " TEXT, " + artCijena + " FLOAT, " + artGrupa + " INTEGER, " + artBarkod + " TEXT, " 
            		+ artPasivan + " INTEGER, " + artJmj + " TEXT, " + artLimit + " FLOAT, " + artLimitJmj + " TEXT)");
            
            db.execSQL("CREATE TABLE " + tabLogPoruke + " (" + logID + " INTEGER PRIMARY KEY, " + logDatum + " DATE," + logKorisnik + " TEXT, "
            		+ logTip + " INT, " + logPoruka + " TEXT, " + logPreneseno + " INT)");
            
            
            db.execSQL("CREATE TABLE " + tabKorisnici + " (" + colID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + colSifra + " TEXT, " + colName 
            		+ " TEXT, " + colLozinka + " TEXT, " + colOIB + " TEXT, " + colPartner + " INTEGER, " + colSkladiste + " INTEGER, " + colNivo + " INTEGER) ");

            db.execSQL("CREATE TABLE " + tabDokumenti + " (" + docID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + docVrsta + " TEXT, " 
            		+ docGodina + " INTEGER, " + docBroj + " INTEGER, " + docDatum	+ " INTEGER, " + docKorisnik + " INTEGER)");

            // skladiste, tip and korisnik are NOT NULL, so a row written through ZapisiPodatke
            // without any of them is rejected and that method returns false.
            db.execSQL("CREATE TABLE " + tabStavke + " (" + staID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + staSkladiste + " INTEGER NOT NULL, " + staTip 
            		+ " INTEGER NOT NULL, " + staKorisnik + " TEXT NOT NULL, " + staDatum + " DATE, " + staIDDOC + " INTEGER, " + staArtikl + " INTEGER, " 
            		+ staKolicina + " FLOAT, " + staCijena + " FLOAT, " + staKljucNET + " INTEGER, " + staUUID + " TEXT)");
            
            db.execSQL("CREATE TABLE " + tabSkladista + " (" + sklID + " INTEGER PRIMARY KEY , " + sklNaziv + " TEXT, " + sklOznaka + " TEXT, " 
            		+ sklAdresa + " TEXT, " + sklMjesto + " TEXT, " + sklVrsta + " TEXT)");
            // The index names oznaka and vrsta literally rather than through sklOznaka and
            // sklVrsta, so renaming those constants would break this statement.
            db.execSQL("CREATE INDEX skladista_1 ON " + tabSkladista + " (oznaka, vrsta) ");
            
            db.execSQL("CREATE TABLE " + tabPoduzece + " (" + podID + " INTEGER PRIMARY KEY , " + podNaziv + " TEXT, " + podOIB + " TEXT, " 
            		+ podAdresa + " TEXT, " + podMjesto + " TEXT, " + podVrsta + " TEXT)");
            
            db.execSQL("CREATE TABLE " + tabParametri + " (" + parID + " INTEGER PRIMARY KEY , " + parPoduzece + " INTEGER, " + parOJ + " INTEGER, "
            		+ parBazaGlavna + " TEXT, " + parBazaPomocna + " TEXT, " + parTip + " INTEGER, " + parWebServer + " TEXT, " 
            		+ parWebMetoda	+ " TEXT, " + parWebNamespace + " TEXT, " + parAparatId + " TEXT, " 
            		+ parRegistriranAparat + " INTEGER)");
            
            
       	db.execSQL("CREATE TABLE " + tabKartica + " (" + karID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + karPoduzece + " INTEGER, " + karOrgJed + " INTEGER, " 
    		+ karSkladiste + " INTEGER, " + karKorisnik + " TEXT, " + karArtikl + " INTEGER, " + karKolicina + " FLOAT, "
			+ karDatum + " DATE, " + karCijena + " FLOAT)");
            
            
       	// Both indexes lead with the filter columns, serving lookups of card rows by storage and
       	// user and of item rows by user, type and storage.
       	db.execSQL("CREATE INDEX kartica_korskl ON " + tabKartica + " (" + karSkladiste + ", " + karKorisnik +") ");
       	db.execSQL("CREATE INDEX stavke_skladkor ON " + tabStavke + " (" + staKorisnik + ", " + staTip + ", " + staSkladiste +") ");

       	// VOZILA
		db.execSQL("CREATE TABLE " + tabVozila +
				" (" + vozID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + vozSifra + " INTEGER, " + vozModel + " TEXT, "
				+ vozRegOznaka + " TEXT)");
		db.execSQL("CREATE INDEX tabVozila_1 ON " + tabVozila + " (" + vozSifra + ") ");

		//KM PO DANU
		db.execSQL("CREATE TABLE " + tabVozilaKilometri +
				" (" + vozkmID + " INTEGER PRIMARY KEY AUTOINCREMENT , " + vozkmSifra + " INTEGER, " + vozkmDatum + " DATE, "
				+ vozkmKilometri + " INTEGER, " + vozkmKorisnik + " TEXT, " + vozkmDatUno + " DATE," + vozkmPreneseno + " INTEGER)");
       	
		// Indexed by vehicle code, then date, for per-vehicle lookups of daily mileage.
		db.execSQL("CREATE INDEX tabVozilaKilometri_1 ON " + tabVozilaKilometri + " (" + vozkmSifra + "," + vozkmDatum + ") ");
 
		//SERVISI
		db.execSQL("CREATE TABLE " + tabServisi +
				" (" + servId + " INTEGER PRIMARY KEY AUTOINCREMENT , " + servGuid + " TEXT, " + servSkladiste + " INTEGER, "
				+ servDatum + " DATE, " + servKorisnik + " TEXT, " + servKorisnikOriginal + " TEXT, " + servDatUno + " DATE,"  + servNapomena + " TEXT," +
				servOstalo + " TEXT, " + servPreneseno + " INTEGER)");

       	
		db.execSQL("CREATE INDEX tabServisi_1 ON " + tabServisi + " (" + servSkladiste + "," + servDatum + ") ");
		// A second index lets a service row be found by its guid text alone.
		db.execSQL("CREATE INDEX tabServisi_2 ON " + tabServisi + " (" + servGuid + ") ");
            
            // The seed methods take db as a parameter because calling getWritableDatabase from
            // inside onCreate throws; SQLiteOpenHelper runs onCreate in a transaction, so if any
            // CREATE statement throws, none of the schema is kept.
            UbaciKorisnike(db);
            UbaciPoduzece(db);
            UbaciArtikle(db);
            UbaciParametre(db);
    }

    //upgrade baze
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The tables of an existing database stay: CREATE TABLE fails on the first of them, and
    // UpdateBaze brings the database up to date at start.
    try {
    // Catching the exception lets onUpgrade return normally, so SQLiteOpenHelper commits and
    // records version 33 and won't call onUpgrade again for this file.
    onCreate(db);
    } catch (SQLException e) {
    }
    }
    
        
    int getEmployeeCount(){
    	SQLiteDatabase db=this.getWritableDatabase();
    	// Counts by loading every row into a cursor and reading its size; an empty table gives 0.
    	Cursor cur=db.rawQuery("Select * from " + tabKorisnici, null);
    	int x=cur.getCount();
    	cur.close();
    	return x;
    }
    
    
	Cursor getAllEmployees(){
		SQLiteDatabase db=this.getWritableDatabase();
		
		// id is aliased as _id because Android's CursorAdapter needs a column of that name; the
		// caller must close the returned cursor.
		Cursor cur=db.rawQuery("SELECT " + colID + " as _id, " + colName + ", " + colLozinka + ", " + colOIB + "  FROM " + tabKorisnici, null);
		return cur;
		
	}
        
        /**
         * Seeds the single company row with pod_id 1, the id that the seeded parameter row refers
         * to through parPoduzece; podVrsta is put as 1 into a TEXT column and stored as "1".
         */
        void UbaciPoduzece(SQLiteDatabase db)
        {
                ContentValues cv = new ContentValues();
                cv.put(podID, 1);
                cv.put(podNaziv, "Poduzeće d.o.o.");
                cv.put(podOIB, "00000000000");
                cv.put(podAdresa, "Primjerna ulica 1, Naselje");
                cv.put(podMjesto, "10000 Grad");
                cv.put(podVrsta, 1);
                // podID as nullColumnHack only matters for an empty ContentValues, which never
                // reaches this insert.
                db.insert(tabPoduzece, podID, cv);

        }

          /**
           * Seeds the single parameter row, id 1, pointing at company 1 with parOJ 1 and parTip 0;
           * parRegistriranAparat is left NULL.
           */
          void UbaciParametre(SQLiteDatabase db)
          {
          ContentValues cv = new ContentValues();
          cv.put(parID, 1);
          cv.put(parPoduzece,1);
          cv.put(parOJ,1);
          cv.put(parBazaGlavna, "vepis");
          cv.put(parBazaPomocna, "initve");
          cv.put(parTip,0);
     	  cv.put(parWebServer, "http://192.168.1.187:8080/wmservice/wmservis.svc?WSDL");
     	  cv.put(parWebMetoda, "PrijenosAparati");
          cv.put(parWebNamespace, "http://www.company.example/");
          // The random UUID is drawn once, when the database is created, so each new database gets
          // its own aparat_id, which stays fixed until the database is built again.
          cv.put(parAparatId, UUID.randomUUID().toString());
          db.insert(tabParametri, parID, cv);
          }

        
        
    /**
     * One ContentValues is reused for all four rows; each row sets the same five keys, so every
     * put replaces the previous row's value, but a key left out of a later row would carry the
     * earlier value into it.
     */
    void UbaciArtikle(SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();
        cv.put(artID, 1);
        cv.put(artArtikl, 1);
        cv.put(artNazivArtikl, "KRUH BIJELI");
        cv.put(artCijena, 8.5);
        cv.put(artGrupa, 1);
        db.insert(tabArtikli, artID, cv);
        
        cv.put(artID, 2);
        cv.put(artArtikl, 2);
        cv.put(artNazivArtikl, "PECIVO");
        cv.put(artCijena, 2.5);
        cv.put(artGrupa, 1);
        db.insert(tabArtikli, artID, cv);

        cv.put(artID, 3);
        cv.put(artArtikl, 3);
        cv.put(artNazivArtikl, "COCA COLA 0.5 L");
        // Whole prices such as 9 are stored as 9.0 because the FLOAT declaration gives cijena REAL
        // affinity.
        cv.put(artCijena, 9);
        cv.put(artGrupa, 1);
        db.insert(tabArtikli, artID, cv);        
        
        cv.put(artID, 4);
        cv.put(artArtikl, 4);
        cv.put(artNazivArtikl, "PIVO KARLOVAČKO");
        cv.put(artCijena, 12);
        cv.put(artGrupa, 1);
        db.insert(tabArtikli, artID, cv);

        
    }

        
        //ubacivanje pocetnog korisnika
        void UbaciKorisnike(SQLiteDatabase db)
        {
                // Seeds the only user row, id 1 with code "1"; colPartner, colSkladiste and
                // colNivo stay NULL.
                ContentValues cv = new ContentValues();
                cv.put(colID, 1);
                cv.put(colSifra, "1");
                cv.put(colName, "ADMINISTRATOR");
                cv.put(colLozinka, "111");
                cv.put(colOIB, "12345678912");
                db.insert(tabKorisnici, colID, cv);
        }

        
    //dohvati podatke tablice s mogucnosti pune query,
    public Cursor VratiPodatke(String tablica, String[] kolone, String whereDio, String[] whereVrijed, String groupBy, String havingBy, String orderBy){
    // Arguments go straight to SQLiteDatabase.query: a null kolone returns every column, a null
    // whereDio every row, and each ? in whereDio is bound in order to whereVrijed. For example,
    // whereDio "artikl = ?" with {"3"} returns the row of article 3.
    SQLiteDatabase db=this.getReadableDatabase();
    Cursor c=db.query(tablica, kolone, whereDio, whereVrijed, groupBy, havingBy, orderBy);
    return c;
    }
    
    //dohvati podatke query
    public Cursor VratiPodatkeRaw(String upit){
    // With no bind arguments, any value must be written into upit itself.
    SQLiteDatabase db=this.getWritableDatabase();
    Cursor cur=db.rawQuery(upit, null);
    return cur;
    }

    //izvrsi upit za koji nemas potrebu nista dohvatit
    boolean IzvrsiUpitRaw(String upit)
    {
    SQLiteDatabase db=this.getWritableDatabase();
    // rawQuery runs the statement only when its cursor is stepped. A failing statement throws,
    // so reaching true means it ran.
    Cursor cur=db.rawQuery(upit, null);
    cur.moveToFirst();
    cur.close();
    db.close();
    return true;
    }
    
    //izvrsi upit za brisanje i update
    boolean IzvrsiUpitNoRet(String upit)
    {
    SQLiteDatabase db=this.getWritableDatabase();
    // execSQL throws SQLException on a failing statement, so this method either returns true or
    // throws; it is meant for statements that return no rows.
    db.execSQL(upit);
    db.close();
    return true;
    }
 
    //izvrsi sve upite u jednoj transakciji
    public boolean IzvrsiTransaction(ArrayList<String> upiti){
    	  // Passing null makes the other overload run each statement without bind arguments.
    	  return IzvrsiTransaction(upiti, null);
    }

    //izvrsi sve upite u jednoj transakciji, parametri (ako nisu null) idu redom uz upite
    public boolean IzvrsiTransaction(ArrayList<String> upiti, ArrayList<Object[]> parametri){
    	  SQLiteDatabase db = null;
    	  boolean stat;

    	  db = this.getWritableDatabase();
    	  db.beginTransaction();
    	  try {
    	    // parametri.get(i) binds to upiti.get(i), so both lists must have the same length; a
    	    // shorter parametri throws IndexOutOfBoundsException, which is caught below like a SQL
    	    // failure.
    	    for (int i = 0; i < upiti.size(); i++){
    	      if (parametri == null) db.execSQL(upiti.get(i));
    	      else db.execSQL(upiti.get(i), parametri.get(i));
    	    }
    	    // Reached only when every statement ran, so endTransaction commits; otherwise it rolls
    	    // everything back. Example: with three statements where the second fails, the first is
    	    // undone, the third never runs and the method returns false.
    	    db.setTransactionSuccessful();
    	    stat=true;
    	  } catch (RuntimeException e) {
    		    // android.database.SQLException extends RuntimeException, so SQL failures land
    		    // here as well as index errors.
    		    stat=false;
    	  } finally {
    	    db.endTransaction();
    	  }
    	  db.close();
    	  return stat;

    	}
    
    //zapisi podatke u tablicu
    public boolean ZapisiPodatke(String tablica, String[] polja, String[] vrijednosti){
    	boolean stat;
    	SQLiteDatabase db=this.getReadableDatabase();
    	try{
    	    ContentValues cv = new ContentValues();
    	    // polja and vrijednosti are parallel arrays, and every value is put as a String, which
    	    // SQLite turns into a number for INTEGER and FLOAT columns when the text is numeric; a
    	    // vrijednosti shorter than polja throws ArrayIndexOutOfBoundsException, caught below
    	    // as false.
    	    for(int i=0;i<polja.length;i++)
    	    {
    	    cv.put(polja[i], vrijednosti[i]);
    	    }
    	    // insert reports a failed row, such as a NOT NULL column left empty, as -1 instead of
    	    // throwing, so that is false too.
    	    stat=db.insert(tablica, null, cv) != -1;
		}
		catch (RuntimeException  e) {
		stat=false;
		}
		finally
		{db.close();}
		return stat;
    	}
    
    //update redova u tablici
    public void UpdatePodatke(String tablica, String[] polja, String[] vrijednosti, String whereDio, String[] whereVrijed){
    	SQLiteDatabase db=this.getWritableDatabase();

    	    ContentValues cv = new ContentValues();
    	    for(int i=0;i<polja.length;i++)
    	    {
    	    	// The text "null" becomes SQL NULL, and any other text is stored as given; for
    	    	// example, polja {"preneseno"} with vrijednosti {"null"} clears that column.
    	    	// vrijednosti must hold no Java null, since compareTo is called on each element.
    	    	if (vrijednosti[i].compareTo("null")==0)
    	    	{
    	        	cv.putNull(polja[i]);
    	    	}
    	    	else
    	    	{
    	        cv.put(polja[i], vrijednosti[i]);
    	    	}
    	    }
    	    
    	    // A null whereDio updates every row of the table; the number of changed rows is not
    	    // passed back.
    	    db.update(tablica, cv, whereDio, whereVrijed);
    	    db.close();
    	}
    
    public void DeletePodatke(String tablica, String whereDio, String[] whereVrijed)
	{
    	SQLiteDatabase db=this.getWritableDatabase();	    
   	    // A null whereDio deletes every row of the table.
   	    db.delete(tablica, whereDio, whereVrijed);
   	    db.close();
	}    
 
 
    public int VratiKljucInt(String upit)
    {
    	SQLiteDatabase db=this.getWritableDatabase();
    	SQLiteStatement stmt=db.compileStatement(upit);
    	try{
    	 // simpleQueryForLong reads the first column of the first row, and the cast to int wraps
    	 // values outside int range; any failure, a query with no rows included, returns 0, which
    	 // callers can't tell from a real 0.
    	 int tmp=(int) stmt.simpleQueryForLong();
    	 db.close();
    	 return tmp;
    	}
    	catch(Exception e)
    	{
    		db.close();
    		return 0;
    	}
    	finally
    	{
    		stmt.close();
    	}
    }
    
    public String VratiKljucString(String upit)
    {
    	SQLiteDatabase db=this.getWritableDatabase();
    	SQLiteStatement stmt=db.compileStatement(upit);
    	try{
    	 // Same as VratiKljucInt but as text: no row or a failing query gives "".
    	 String tmp= stmt.simpleQueryForString();
    	 db.close();
    	 return tmp;
    	}
    	catch(Exception e)
    	{
    		db.close();
    		return "";
    	}
    	finally
    	{
    		stmt.close();
    	}
    }
    
    public Cursor dohvatiArtiklePoNazivu(String inputText) throws SQLException {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor;
        // Empty or null input returns every article; otherwise distinct rows whose naziv contains
        // the text anywhere, matched by LIKE, which SQLite compares case-insensitively for ASCII
        // letters, and a % or _ in the input acts as a wildcard.
        if (inputText == null || inputText.length() == 0)
            mCursor = db.query(tabArtikli, new String [] {artArtikl + " as _id", artArtikl, artNazivArtikl, artCijena},null, null, null, null, null);
    	else
            mCursor = db.query(true, tabArtikli, new String[]{artArtikl + " as _id", artArtikl, artNazivArtikl, artCijena},artNazivArtikl + " like ?",new String[]{"%" + inputText + "%"},null,null,null,null);
    	// moveToFirst places the cursor on the first row and returns false when there is none.
    	if (mCursor != null) {
            mCursor.moveToFirst();
    	}
        db.close();
        return mCursor;
    }

    
    public void PokreniUpdateBaze(){
    }
    
    public void UpdateNovaBaza(String upit){
    	// Any exception, one from opening the database included, is swallowed, so a failing
    	// statement, such as adding a column that already exists, leaves no trace and the same
    	// call can run again.
    	try{
    		SQLiteDatabase db=this.getWritableDatabase();
	   		db.execSQL(upit);
	   		db.close();
   	 	}
    	
   	 	catch(Exception ex)
   	 	{
   	 	}
    }
 
    
    
    public List<String> dohvatiListu(String upit) {
        List<String> labels = new ArrayList<String>();
         
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor cursor = db.rawQuery(upit, null);
         
        // An empty result skips the loop and returns an empty list.
        if (cursor.moveToFirst())
        {
	        do {
	            // Collects column index 1, the second selected column, of each row, so upit must
	            // select at least two columns; for example, "SELECT id, naziv FROM skladista"
	            // yields the naziv values.
	            labels.add(cursor.getString(1));
	        } while (cursor.moveToNext());
        }
  
        cursor.close();
        db.close();
         
        return labels;
    }
    
}
