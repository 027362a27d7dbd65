/*
 * Draws StavkeRow items into stavka_red rows that show artikl, naziv, kolicina and cijena. The
 * last two are passed through funkcije.formatHRiznos with different arguments. Items come from
 * ArrayAdapter's own list via getItem, and a ViewHolder kept as the view tag avoids repeated
 * lookups.
 */
package hr.talronor.punjenjeaparata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class StavkeArrayAdapter extends ArrayAdapter<StavkeRow> {
	 
    Context context;
 
    public StavkeArrayAdapter(Context context, int resourceId, List<StavkeRow> items) {
        super(context, resourceId, items);
        // The context is kept only to reach the layout inflater service in getView.
        this.context = context;
    }
   

    /*private view holder klasa */
    private class ViewHolder {
        TextView txtArtikl;
        TextView txtNaziv;
        TextView txtKolicina;
        TextView txtCijena;
    }
 
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // position indexes the list passed to the constructor, which StavkeObrada keeps as
        // listStavke.
        StavkeRow rowItem = getItem(position);
 
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
 
        // Only a fresh row is inflated and tagged; a recycled one reuses the TextViews from its
        // holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.stavka_red, null);
            holder = new ViewHolder();
            holder.txtArtikl = (TextView) convertView.findViewById(R.id.colArtiklSta);
            holder.txtNaziv = (TextView) convertView.findViewById(R.id.colNazivSta);
            holder.txtKolicina = (TextView) convertView.findViewById(R.id.colKolicinaSta);
            holder.txtCijena = (TextView) convertView.findViewById(R.id.colCijenaSta);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
         
        holder.txtArtikl.setText(String.valueOf(rowItem.getArtikl()));
        holder.txtNaziv.setText(rowItem.getNaziv());
        holder.txtCijena.setText(funkcije.formatHRiznos(rowItem.getCijena().doubleValue(),true,2));
        holder.txtKolicina.setText(funkcije.formatHRiznos(rowItem.getKolicina().doubleValue(),false,4));
 
        return convertView;
	}

}
