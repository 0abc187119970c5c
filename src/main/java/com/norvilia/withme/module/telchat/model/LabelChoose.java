/*
 * Tracks the chosen voice label for one sex and keeps the other sex's slot filled with an empty
 * placeholder label. The constructor starts with the random label for the given sex.
 * getChooseLabel returns whichever slot matches chooseSex.
 */
package com.norvilia.withme.module.telchat.model;

import com.norvilia.withme.model.GsonBean;

public class LabelChoose extends GsonBean implements Cloneable {

    private int chooseSex = 1;
    private VoiceAngelLabel chooseMaleLabel;
    private VoiceAngelLabel chooseFemaleLabel;

    public LabelChoose(int sex){
        this.chooseSex = sex;
        choose(sex,VoiceAngelLabel.newRandomLabel());
    }

    /**
     * This changes only the sex and leaves both slots alone, so getChooseLabel may then return the
     * placeholder in the other slot.
     */
    public void setChooseSex(int chooseSex) {
        this.chooseSex = chooseSex;
    }

    /**
     * Each call replaces the other slot with a new empty label, so only one real choice is held at
     * a time.
     */
    public void choose(int chooseSex,VoiceAngelLabel chooseLabel){
        this.chooseSex = chooseSex;
        // sex 1 is male, anything else female
        if (chooseSex==1){
            this.chooseMaleLabel = chooseLabel;
            this.chooseFemaleLabel = VoiceAngelLabel.newEmptyLabel();
        }else{
            this.chooseFemaleLabel = chooseLabel;
            this.chooseMaleLabel = VoiceAngelLabel.newEmptyLabel();
        }
    }

    public int getChooseSex() {
        return chooseSex;
    }

    public VoiceAngelLabel getChooseLabel(){
        if (chooseSex==1){
            return chooseMaleLabel;
        }else{
            return chooseFemaleLabel;
        }
    }

    public VoiceAngelLabel getChooseMaleLabel() {
        return chooseMaleLabel;
    }

    public VoiceAngelLabel getChooseFemaleLabel() {
        return chooseFemaleLabel;
    }

    @Override
    public LabelChoose clone() {
        LabelChoose sno = null;
        try {
            sno = (LabelChoose)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return sno;
    }
}
