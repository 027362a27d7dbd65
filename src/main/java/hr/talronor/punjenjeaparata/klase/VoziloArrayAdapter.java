/*
 * List adapter that shows VoziloRow entries in rows inflated from vozilo_red and narrows them by a
 * search text. voziloList is what the adapter displays, and origVoziloList keeps the full set.
 * VoziloFilter builds a new list from origVoziloList, and publishResults swaps it into voziloList
 * before notifying the view. resetData points voziloList back to the full set.
 */
package hr.talronor.punjenjeaparata.klase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import hr.talronor.punjenjeaparata.R;
import hr.talronor.punjenjeaparata.VoziloRow;
import hr.talronor.punjenjeaparata.funkcije;

import java.util.ArrayList;
import java.util.List;

public class VoziloArrayAdapter extends ArrayAdapter<VoziloRow> implements Filterable {

    private List<VoziloRow> voziloList;
    Context context;

    /**
     * Set to the same list object as voziloList in the constructor. Only filtering and resetData
     * make the two fields differ.
     */
    private List<VoziloRow>  origVoziloList;

    private Filter voziloFilter;

    public VoziloArrayAdapter(Context context, int resourceId, List<VoziloRow> voziloList) {
        super(context, resourceId, voziloList);

        this.context = context;

        this.voziloList      = voziloList;
        this.origVoziloList  = voziloList;
    }

    @Override
    public int getCount() {
        // getCount, getItem and getItemId read voziloList rather than the list held by the
        // superclass, so the filtered view is what the list shows.
        return voziloList.size();
    }

    @Override
    public VoziloRow getItem(int position) {
        return voziloList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's hashCode, so two rows that hash alike share an id.
        return voziloList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        VoziloRow p = voziloList.get(position);

        // The inflater is looked up on every call, including when a recycled view is reused and no
        // inflation happens.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Passing a null parent means any layout parameters on the root of vozilo_red are not
            // applied to the inflated row.
            convertView = mInflater.inflate(R.layout.vozilo_red, null);
            holder = new ViewHolder();

            holder.txtSifra      = (TextView) convertView.findViewById(R.id.colSifraVozilo);
            holder.txtModel      = (TextView) convertView.findViewById(R.id.colModel);
            holder.txtRegOznaka  = (TextView) convertView.findViewById(R.id.colRegOznaka);

            // The holder is stored in the view's tag, so a recycled convertView can skip the three
            // findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // String.valueOf is needed because an int passed to setText would be read as a resource
        // id.
        holder.txtSifra.setText(String.valueOf(p.getSif_vozilo()));
        holder.txtModel.setText(p.getModel());
        holder.txtRegOznaka.setText(p.getReg_oznaka());

        return convertView;
    }

    public void resetData() {
        // Does not call notifyDataSetChanged, so the list only redraws with the full data when
        // something else triggers a refresh.
        voziloList = origVoziloList;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every getFilter call returns the same VoziloFilter.
        if (voziloFilter == null) {
            //inicijalizacija za svaki slucaj
            voziloFilter = new VoziloFilter();
        }

        return voziloFilter;
    }

    private class VoziloFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() != 0) {
                //ako je nesto uneseno u polje za pretrazivanje
                List<VoziloRow> nVoziloList = new ArrayList<VoziloRow>();

                // Searches origVoziloList, all rows, so a shorter constraint widens the result
                // again.
                for (VoziloRow p : origVoziloList) {
                    // The match is a case-insensitive substring on either field, for example "zg"
                    // matches "ZG-123". A missing registration or model matches nothing.
                    if (    // po oznaci vozila
                            funkcije.ReplaceStringNull(p.getReg_oznaka()).toUpperCase().contains(constraint.toString().toUpperCase())||
                            // po nazivu vozila
                            funkcije.ReplaceStringNull(p.getModel()).toUpperCase().contains(constraint.toString().toUpperCase())
                    ) {
                        nVoziloList.add(p);
                    }
                }

                // The matches go into a new list, so origVoziloList itself is never modified.
                results.values=nVoziloList;
                results.count=nVoziloList.size();
            } else {
                //vrati originalne podatke: bez filtera
                results.values = origVoziloList;
                // An empty or null constraint returns origVoziloList itself, not a copy, so
                // afterwards voziloList and origVoziloList are again the same object.
                results.count = origVoziloList.size();
            }


            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches, voziloList becomes the empty result and the view is invalidated.
            // The unchecked cast holds because performFiltering always stores a List<VoziloRow>
            // in values.
            voziloList = (List<VoziloRow>) results.values;
            if (results.count == 0) {
                // Zero results calls notifyDataSetInvalidated, and any other count calls
                // notifyDataSetChanged.
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }

        }

    }

    private class ViewHolder {
        TextView txtSifra;
        TextView txtModel;
        TextView txtRegOznaka;
    }

}
