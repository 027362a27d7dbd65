/*
 * ListView adapter for service rows: it puts each ServisRow's id, date, user name and note into
 * the servis_red layout and filters rows by typed text. It keeps two references: origServisList,
 * the list it was given and always searches, and servisList, the list currently shown. getCount,
 * getItem and getView all read servisList, so the filter can change what is displayed without
 * touching the full list.
 */
package hr.talronor.punjenjeaparata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ServisiArrayAdapter extends ArrayAdapter<ServisRow>  implements Filterable {

    Context context;
    private List<ServisRow> servisList;
    private List<ServisRow> origServisList;

    private Filter servisFilter;

    public ServisiArrayAdapter (Context context, int resourceId, List<ServisRow> items) {
        super(context, resourceId, items);
        this.context = context;
        // Both fields start as the same list object; filtering only reassigns servisList and never
        // changes this object.
        servisList = items;
        origServisList = items;
    }

    @Override
    public int getCount(){
        return servisList.size();
    }

    @Override
    public ServisRow getItem(int position){
        return servisList.get(position);
    }

    @Override
    public long getItemId(int position){
        // The id comes from the row object's hashCode, not from getId; Servisi reads the database
        // id from the colId text instead.
        return servisList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ServisRow p = servisList.get(position);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A recycled row view already carries its ViewHolder in the tag, so the findViewById
        // lookups run only when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.servis_red, null);
            holder = new ViewHolder();
            holder.txtId = (TextView) convertView.findViewById(R.id.colId);
            holder.txtDatum = (TextView) convertView.findViewById(R.id.colDatum);
            holder.txtKorisnik = (TextView) convertView.findViewById(R.id.colKorisnik);
            holder.txtNapomena = (TextView) convertView.findViewById(R.id.colNapomena);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Servisi parses this text back into the record id when a row is tapped.
        holder.txtId.setText(String.valueOf(p.getId()));
        holder.txtDatum.setText(p.getDatum());
        holder.txtKorisnik.setText(p.getKorisnikNaziv());
        holder.txtNapomena.setText(p.getNapomena());

        return convertView;
    }


    public void resetData() {
        // Only the reference changes; no change notification is sent here.
        servisList = origServisList;
    }

    @Override
    public Filter getFilter()
    {
        // Created once on first request and reused for every later query.
        if (servisFilter == null)
        {
            servisFilter = new ServisFilter();
        }

        return servisFilter;
    }

    private class ViewHolder {
        TextView txtDatum;
        TextView txtKorisnik;
        TextView txtNapomena;
        TextView txtId;
    }

    private class ServisFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // performing actual filtering.  The constraint is the word typed

            FilterResults results = new FilterResults();

            // Matching is a case-insensitive substring test on KorisnikNaziv or Napomena. It
            // searches the full list, so a shorter query widens the result again. An empty query
            // restores the full list.
            if (constraint != null && constraint.length() != 0) {

                List<ServisRow> nServisList = new ArrayList<ServisRow>();

                for (ServisRow p : origServisList) {

                    // Example: the query "ventil" is uppercased to "VENTIL" and matches a note
                    // "Zamjena ventila". The user name is passed through
                    // funkcije.ReplaceStringNull before the test, while the note is used directly.
                    if (funkcije.ReplaceStringNull(p.getKorisnikNaziv()).toUpperCase().contains(constraint.toString().toUpperCase()) || p.getNapomena().toUpperCase().contains(constraint.toString().toUpperCase())){
                        nServisList.add(p);
                    }
                }

                results.values = nServisList;
                results.count = nServisList.size();
            }
            else
            {
                results.values = origServisList;
                results.count = origServisList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {

            // updates the displayed list, to an empty one when nothing matches

            servisList = (List<ServisRow>) results.values;
            // An empty result invalidates the data set; any match notifies a plain change so the
            // list redraws with the new rows.
            if (results.count == 0)
            {
                notifyDataSetInvalidated();

            } else
            {

                notifyDataSetChanged();


            }
        }
    }


}
