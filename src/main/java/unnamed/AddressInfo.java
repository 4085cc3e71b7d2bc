/*
 * Plain holder of address parts as public strings, each null until assigned.
 */
package unnamed;

public class AddressInfo {
    public String detailAddress;
    public String countryName;
    public String street;
    public String city;
    public String postalCode;
    public String province;
    public String district;
    public String building;
}
