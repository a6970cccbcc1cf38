/*
 * Plain holder for four integer counts with getters and setters. Nothing here checks the values or
 * relates them to each other, and each count is 0 until it is set.
 */
package com.rennenix.customerservice.entity;

public class FaultTjEntity {

    private int unsendnum;
    private int alreadysendnum;
    private int sendbacknum;
    private int finishednum;

    public int getUnsendnum() {
        return unsendnum;
    }

    public void setUnsendnum(int unsendnum) {
        this.unsendnum = unsendnum;
    }

    public int getAlreadysendnum() {
        return alreadysendnum;
    }

    public void setAlreadysendnum(int alreadysendnum) {
        this.alreadysendnum = alreadysendnum;
    }

    public int getSendbacknum() {
        return sendbacknum;
    }

    public void setSendbacknum(int sendbacknum) {
        this.sendbacknum = sendbacknum;
    }

    public int getFinishednum() {
        return finishednum;
    }

    public void setFinishednum(int finishednum) {
        this.finishednum = finishednum;
    }
}
