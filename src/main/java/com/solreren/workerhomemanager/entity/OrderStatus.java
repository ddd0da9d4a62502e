/*
 * Pairs a status label with an int position.
 */
package com.solreren.workerhomemanager.entity;

public class OrderStatus extends BaseEntity {
    private static final long serialVersionUID = 4391853960960884738L;
    public String status;
    public int position;
}
