/*
 * Provides the fast-scroll letter index for a grouped list. indexSections maps each letter of a
 * fixed alphabet to a list position, based on a heading row plus one row per entry in each group.
 * Letters with no group of their own borrow the position of the nearest earlier group. Subclasses
 * must call indexSections with the same groups and starting position they use to lay out their
 * rows.
 */
package com.norvilia.withme.module.login.adapter;

import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.norvilia.withme.model.LetCountryCode;

import java.util.HashMap;
import java.util.List;

public abstract class SectionIndexAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Index 0 is '#' and 1 to 26 are A to Z; getSections and the index lookups both follow this
     * order.
     */
    private String indexLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private HashMap<String, Integer> positionBySection = new HashMap<String, Integer>();

    @Override
    public Object[] getSections() {
        return getLetters();
    }

    /**
     * Returns the position in the list of the first item that should be
     * displayed in the given section.
     */
    @Override
    public int getPositionForSection(int position) {

        // The section number is a character index into indexLetters; a letter missing from the map
        // gives position 0.
        Integer pos = positionBySection.get(String.valueOf(indexLetters.charAt(position)));
        return pos == null ? 0 : pos;

    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    public String[] getLetters() {
        String[] letters = new String[indexLetters.length()];
        for (int i = 0; i < indexLetters.length(); i++) {
            letters[i] = String.valueOf(indexLetters.charAt(i));
        }

        return letters;
    }

    protected void indexSections(int position, List<LetCountryCode> letterGroups) {
        positionBySection.clear();

        if (letterGroups != null) {
            int zeroStartPosition = position;
            int lastSection = 0;

            // each group takes its title row plus one row per entry
            for (int i = 0; i < letterGroups.size(); i++) {
                // For example, group A with two codes and group C with one code put A at 0 and C
                // at 3.
                positionBySection.put(letterGroups.get(i).letter, zeroStartPosition);
                zeroStartPosition += letterGroups.get(i).countryCodesList.size() + 1;
            }

            // letters without a group point to the position of the preceding group
            for (int i = 0; i < indexLetters.length(); i++) {
                if (!(positionBySection.get(String.valueOf(indexLetters.charAt(i))) == null)) {
                    lastSection = positionBySection.get(String.valueOf(indexLetters.charAt(i)));
                } else {
                    positionBySection.put(String.valueOf(indexLetters.charAt(i)), lastSection);
                }
            }
        }
    }
}
