/*
 * Immutable record of one parking order: all eleven values are fixed by the constructor and read
 * back through getters, without any validation or formatting here.
 */
package com.ralrevik.patrol.datamodel;

public class OrderObject {

    private final String orderID, orderNumber, licencePlate, licenceplatecolor, carType,
            parkName, parkSpaceNumber, startTime;
    /**
     * status and iBillArrearsNum are stored as given; neither is range-checked.
     */
    private final int status, iBillArrearsNum;
    // 应缴金额, in fen.
    private final int shouldMoney;

    /**
     * Argument order differs from the fields: status comes third, after orderNumber, and the two
     * ints iBillArrearsNum and shouldMoney come last; adjacent String parameters can be swapped
     * without a compile error.
     */
    public OrderObject(String orderID, String orderNumber, int status, String licencePlate,
                       String licenceplatecolor, String carType, String parkName,
                       String parkSpaceNumber, String startTime, int iBillArrearsNum, int shouldMoney) {
        this.orderID = orderID;
        this.orderNumber = orderNumber;
        this.status = status;
        this.licencePlate = licencePlate;
        this.licenceplatecolor = licenceplatecolor;
        this.carType = carType;
        this.parkName = parkName;
        this.parkSpaceNumber = parkSpaceNumber;
        this.startTime = startTime;
        this.iBillArrearsNum = iBillArrearsNum;
        this.shouldMoney = shouldMoney;
    }

    public String getOrderID() { return orderID; }
    public String getOrderNumber() { return orderNumber; }
    public int getStatus() { return status; }
    public String getLicencePlate() { return licencePlate; }
    public String getLicenceplatecolor() { return licenceplatecolor; }
    public String getCarType() { return carType; }
    public String getParkName() { return parkName; }
    public String getParkSpaceNumber() { return parkSpaceNumber; }
    public String getStartTime() { return startTime; }
    public int getiBillArrearsNum() { return iBillArrearsNum; }
    /**
     * Fen, not yuan: Tools.getCostYuan(1205) gives "12.05".
     */
    public int getShouldMoney() { return shouldMoney; }
}
