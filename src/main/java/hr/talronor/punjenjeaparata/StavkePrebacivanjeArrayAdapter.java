/*
 * Binds rows the same way as StavkeArrayAdapter, but inflates stavka_preuzimanje_red and fills a
 * fifth column, colSkladisteIz, from getIzSkladista. Items come from ArrayAdapter's own list
 * through getItem. A ViewHolder stored as the view tag keeps the five TextViews, so recycled rows
 * skip findViewById.
 */
package hr.talronor.punjenjeaparata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class StavkePrebacivanjeArrayAdapter extends ArrayAdapter<StavkeRow> {
	 
    Context context;
 
    public StavkePrebacivanjeArrayAdapter(Context context, int resourceId, List<StavkeRow> items) {
        super(context, resourceId, items);
        // The context is kept only so getView can reach the layout inflater service.
        this.context = context;
    }
   

    /*private view holder klasa */
    private class ViewHolder {
        TextView txtArtikl;
        TextView txtNaziv;
        TextView txtKolicina;
        TextView txtCijena;
        TextView txtIzSkladista;
    }
 
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        StavkeRow rowItem = getItem(position);
 
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
 
        // Inflation and the five lookups happen only for a new row; a recycled convertView already
        // holds its ViewHolder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.stavka_preuzimanje_red, null);
            holder = new ViewHolder();
            holder.txtArtikl = (TextView) convertView.findViewById(R.id.colArtiklSta);
            holder.txtNaziv = (TextView) convertView.findViewById(R.id.colNazivSta);
            holder.txtKolicina = (TextView) convertView.findViewById(R.id.colKolicinaSta);
            holder.txtCijena = (TextView) convertView.findViewById(R.id.colCijenaSta);
            holder.txtIzSkladista = (TextView) convertView.findViewById(R.id.colSkladisteIz);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
         
        holder.txtArtikl.setText(String.valueOf(rowItem.getArtikl()));
        holder.txtNaziv.setText(rowItem.getNaziv());
        // cijena and kolicina are unboxed with doubleValue before formatting and use the same
        // formatHRiznos arguments as StavkeArrayAdapter, so both lists print these columns alike.
        holder.txtCijena.setText(funkcije.formatHRiznos(rowItem.getCijena().doubleValue(),true,2));
        holder.txtKolicina.setText(funkcije.formatHRiznos(rowItem.getKolicina().doubleValue(),false,4));
        holder.txtIzSkladista.setText(rowItem.getIzSkladista());
 
        return convertView;
	}

}
