/*
 * Tab fragment that only inflates the tab_fragment_5 layout and adds no behavior of its own.
 */
package com.galvinix.csoleto.tabs.TabsSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvinix.csoleto.tabs.R;

    public class TabFragment5  extends Fragment{
        @Override
        public View onCreateView(LayoutInflater inflate,ViewGroup container, Bundle savedInstanceState){
            // The container is not attached here; the fragment manager adds the view.
            return inflate.inflate(R.layout.tab_fragment_5 , container, false );
        }
    }
