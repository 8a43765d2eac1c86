/*
 * Answer of the pay-limit check (HeartbeatUtils.payCheck): status and message, and from the
 * server's data the payer's age, the amount paid this month and the amount still allowed.
 */
package com.netease.npsdk.sh.heartbeat.bean;

public class PayCheckResponse {
    private int status;
    private String msg;
    private int age;
    private Double paidAmount;
    private Double monthCanPayAmount;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setPaidAmount(Double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setMonthCanPayAmount(Double monthCanPayAmount) {
        this.monthCanPayAmount = monthCanPayAmount;
    }
}
