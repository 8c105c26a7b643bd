/*
 * Package-private holder with one TextView field, txtCountry.
 */
package com.zalrodor.mayanksinghal.rentlal.adapter;

import android.widget.TextView;

class ViewHolder {
    TextView txtCountry;
}
