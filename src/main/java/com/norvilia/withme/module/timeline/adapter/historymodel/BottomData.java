package com.norvilia.withme.module.timeline.adapter.historymodel;

public class BottomData extends ItemData {
    private long enterTimestamp;

    public BottomData(int type, long enterTimestamp) {
        super(type, false);
        this.enterTimestamp = enterTimestamp;
    }

    public long getEnterTimestamp() {
        return enterTimestamp;
    }

    public void setEnterTimestamp(long enterTimestamp) {
        this.enterTimestamp = enterTimestamp;
    }

    @Override
    public boolean checkArgs() {
        if (enterTimestamp <= 0) {
            log("enterTimestamp不能0");
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + "BottomData{" +
                "enterTimestamp=" + enterTimestamp +
                '}';
    }
}
