/*
 * Eagerly created process-wide singleton holding one current order in an unsynchronized field; the
 * value stays until replaced and is null until first set.
 */
package com.ralrevik.patrol.datamanager;

import com.ralrevik.patrol.datamodel.OrderObject;

public class OrderDataManager {

    private static final OrderDataManager instance = new OrderDataManager();
    private OrderObject currentOrder;

    public static OrderDataManager getInstance() {
        return instance;
    }

    // The order the inspector picked in the order list.
    public OrderObject getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(OrderObject currentOrder) {
        this.currentOrder = currentOrder;
    }
}
