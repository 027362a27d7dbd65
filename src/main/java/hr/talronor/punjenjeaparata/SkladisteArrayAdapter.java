/*
 * Feeds SkladisteRow items to a ListView and narrows them with a text filter. Two references start
 * out as the same list given to the constructor. origSkladisteList stays fixed as the source for
 * every search, while skladisteList is swapped for each filter result. getCount, getItem,
 * getItemId and getView all read skladisteList, so the list shows whatever the last filter
 * published. Each row shows oznaka, naziv, adresa and mjesto joined by a space, and tip as a
 * number.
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

public class SkladisteArrayAdapter extends ArrayAdapter<SkladisteRow> implements Filterable {

    Context context;
    private List<SkladisteRow> skladisteList;
    private List<SkladisteRow> origSkladisteList;
    private Filter skladisteFilter;

    public SkladisteArrayAdapter(Context context, int resourceId, List<SkladisteRow> items) {
        super(context, resourceId, items);
        this.context = context;

        // Both fields point at the caller's list object, so they see the same items until a filter
        // runs.
        skladisteList = items;
        origSkladisteList = items;

    }


    public int getCount(){
        return skladisteList.size();
    }

    public SkladisteRow getItem(int position){
        return skladisteList.get(position);
    }

    public long getItemId(int position){
        // The id handed to click listeners is the row's hashCode, not its position.
        return skladisteList.get(position).hashCode();
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position indexes skladisteList, which is the filtered list once a filter has published.
        SkladisteRow p = skladisteList.get(position);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // A recycled row already carries its ViewHolder as its tag, so the four findViewById
        // lookups run only when a row is first inflated.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.skladiste_red, null);

            holder = new ViewHolder();

            holder.txtSkladiste = (TextView) convertView.findViewById(R.id.colSifraSkladiste);
            holder.txtNaziv = (TextView) convertView.findViewById(R.id.colNazivSkladiste);
            holder.txtAdresa = (TextView) convertView.findViewById(R.id.colAdresaSkladiste);
            holder.txtTip = (TextView) convertView.findViewById(R.id.colTipStavaka);
            convertView.setTag(holder);
       }else{
            holder = (ViewHolder)convertView.getTag();
        }




        holder.txtSkladiste.setText(p.getoznaka());
        holder.txtNaziv.setText(p.getNaziv());
        holder.txtAdresa.setText(p.getadresa()+" "+p.getmjesto());
        // SkladistaCekanje parses this text back into the tip it passes to StavkeObrada.
        holder.txtTip.setText(String.valueOf(p.getTip()));

        return convertView;

    }

    /**
     * No change notification is sent here, so the view redraws with the full list only after
     * notifyDataSetChanged.
     */
    public void resetData() {
        skladisteList = origSkladisteList;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on the first request and reused afterwards.
        if (skladisteFilter == null)
            skladisteFilter = new SkladisteFilter();

        return skladisteFilter;
    }

    private class SkladisteFilter extends Filter
    {
        /**
         * Filter runs this method on a worker thread and hands the result to publishResults on the
         * UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = origSkladisteList;
                // The original list itself is returned, so publishing it sets skladisteList back
                // to that same object.
                results.count = origSkladisteList.size();
            }
            else {
                // We perform filtering operation
                List<SkladisteRow> nSkladisteList = new ArrayList<SkladisteRow>();

                // This searches the original list, so a shorter constraint widens the result again.
                // Matching ignores case, a missing adresa or mjesto matches nothing, and oznaka is
                // not searched.
                for (SkladisteRow p : origSkladisteList) {
                    // Both sides are upper-cased before contains, so the constraint lav matches a
                    // naziv of Glavno because GLAVNO contains LAV.
                    if (p.getNaziv().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                            funkcije.ReplaceStringNull(p.getadresa()).toUpperCase().contains(constraint.toString().toUpperCase()) ||
                            funkcije.ReplaceStringNull(p.getmjesto()).toUpperCase().contains(constraint.toString().toUpperCase())) {
                            nSkladisteList.add(p);
                    }
                }

                results.values = nSkladisteList;
                results.count = nSkladisteList.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // An empty result empties skladisteList and invalidates the view.
            skladisteList = (List<SkladisteRow>) results.values;
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }

        }

    }

    private class ViewHolder {
        TextView txtSkladiste;
        TextView txtNaziv;
        TextView txtAdresa;
        TextView txtTip;
    }

}
