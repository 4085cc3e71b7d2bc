/*
 * Holds a product's name, id, code and loan amount range, all as strings.
 */
package com.garlevel.loan.credit.net.response;

public class ProductGroup {
    public String productName; //产品名称
    public String productId; //产品ID
    public String productCode; //产品code
    public String minLoanAmount; //最小借款额度（元）
    public String maxLoanAmount; //最大借款额度
}
