/*
 * Maps fast-scroll section letters to list positions for a list whose layout is one title row
 * followed by that group's contact rows. buildSections derives the letters from each group's first
 * character, making sure "#" is always present. It records the row of each group's title.
 * getPositionForSection reads that map, and getSectionForPosition scans it in section order.
 */
package com.norvilia.withme.module.contacts.adapter;

import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.norvilia.withme.model.LetContacts;

import java.util.HashMap;
import java.util.List;

public abstract class ContactsSectionAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * The index holds only "#" until buildSections is called with a non-null list.
     */
    private String sectionLetters[] = {  "#" };
    private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();

    @Override
    public Object[] getSections() {
        return this.getSectionLetters();
    }

    @Override
    public int getPositionForSection(int section) {
        // A section index past the end, or a letter with no recorded position, falls back to row
        // 0.
        Integer i = null;
        if (section < sectionLetters.length) {
            i = letterPositions.get(String.valueOf(sectionLetters[section]));
        }
        return i == null ? 0 : i;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The last section whose first row is at or before the position.
        int section = 0;
        // Title positions rise in section order, so the last match wins. Example: sections [#, A,
        // B] with # and A at 0 and B at 3 give position 4 → 2 and position 1 → 1.
        for (int i = 0; i < sectionLetters.length; i++) {
            if (getPositionForSection(i) <= position) {
                section = i;
            }
        }
        return section;
    }

    public String[] getSectionLetters() {
        return sectionLetters;
    }

    // 记录每个字母标题在列表中的位置，没有联系人的字母沿用前一个字母的位置
    protected void buildSections(int startPosition , List<LetContacts> list ) {

        // For a null list only the positions are cleared, and the previous letters stay.
        letterPositions.clear();

        if ( list != null ) {
            StringBuilder buffer = new StringBuilder();
            for(int i=0;i<list.size();i++){
                // Each group's letter must be non-empty, because charAt(0) is read.
                buffer.append(list.get(i).letter.charAt(0));
            }
            String reletter = buffer.toString();
            // "#" is added at the front only when no group starts with it. If a group does start
            // with it, it keeps its place in list order.
            if ( !reletter.contains("#") ) {
                 reletter = "#"+reletter;
            }
            String strings[] = new String[reletter.length()];
            for(int i = 0 ; i < reletter.length() ; i++ ) {
                strings[i] = String.valueOf(reletter.charAt(i));
            }

            this.sectionLetters = strings;
            for(int i=0;i<list.size();i++){
                // Each group takes its title row plus one row per contact. Example: A at 0 with 2
                // contacts puts the next group at 0 + 2 + 1 = 3. A repeated first character keeps
                // the later group's position.
                letterPositions.put(String.valueOf(list.get(i).letter.charAt(0)), startPosition);
                startPosition = startPosition + list.get(i).contactsList.size() +1;
            }
            // Every letter taken from the list was mapped by the loop above, so only a prepended
            // "#" lands here. Because it comes first, it gets 0.
            int last = 0;
            for (int i = 0; i < sectionLetters.length; i++) {
                if (letterPositions.get(String.valueOf(sectionLetters[i])) == null) {
                    letterPositions.put(String.valueOf(sectionLetters[i]), last);
                } else {
                    last = letterPositions.get(String.valueOf(sectionLetters[i]));
                }
            }
        }

    }



}
