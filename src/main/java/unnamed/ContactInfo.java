/*
 * Plain holder of one contact's phone, relation and name.
 */
package unnamed;

public class ContactInfo {
    public String contactPhone;
    public String relation;
    public String contactName;
}
