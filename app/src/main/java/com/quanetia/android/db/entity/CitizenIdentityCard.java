/*
 * Holds the data read from one identity card and maps it through ORMLite to citizen_identity_card.
 * Unlike the other entities, its key is the identity number the caller supplies, not a generated
 * id. Besides plain accessors, the period-of-validity text is split into a start part and an end
 * part by getPartOfPeriodOfValidity, which removes dots and outer spaces.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 身份证信息
 * <p>
 * id_photo and id_verify_log reference this table by identity_number, which is its key, so it is
 * created before them.
 */
@DatabaseTable(tableName = "citizen_identity_card")
public class CitizenIdentityCard extends BaseEntity {
    public static final String COLUMN_NAME_IDENTITY_NUMBER = "identity_number";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_GENDER = "gender";
    public static final String COLUMN_NAME_NATIONALITY = "nationality";
    public static final String COLUMN_NAME_BIRTH_DATE = "birth_date";
    public static final String COLUMN_NAME_ADDRESS = "address";
    public static final String COLUMN_NAME_AUTHORITY = "authority";
    public static final String COLUMN_NAME_PERIOD_OF_VALIDITY = "period_of_validity";
    public static final String COLUMN_NAME_CERTIFICATE_NUMBER = "certificate_number";
    public static final String COLUMN_NAME_NUMBER_OF_ISSUES = "number_of_issues";
    public static final String COLUMN_NAME_CARD_TYPE = "card_type";
    public static final String COLUMN_NAME_ALIAS = "alias";

    /**
     * Separates the start and the end of the period of validity, e.g. "2010.01.01-2030.01.01".
     */
    private static final String PERIOD_SEPARATOR = "-";

    /**
     * id = true makes this the primary key, supplied by the caller rather than generated, so it
     * must be set before the card is inserted, and two cards with the same number refer to one
     * row.
     */
    @DatabaseField(id = true, columnName = COLUMN_NAME_IDENTITY_NUMBER)
    private String identityNumber;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_NAME, index = true)
    private String name;
    /**
     * 1 male, 2 female, 0 unknown (see EntityUtils.parseGender).
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_GENDER, defaultValue = "0")
    private int gender;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_NATIONALITY)
    private String nationality;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_BIRTH_DATE)
    private String birthDate;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_ADDRESS)
    private String address;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_AUTHORITY)
    private String authority;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_PERIOD_OF_VALIDITY)
    private String periodOfValidity;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_CERTIFICATE_NUMBER)
    private String certificateNumber;
    /**
     * Starts at 0 both in the column default and in Java, so a card without an issue count stores
     * 0.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_NUMBER_OF_ISSUES, defaultValue = "0")
    private int numberOfIssues;
    /**
     * 1 ID card, 2 foreigner's permanent residence card, 3 Taiwan/Hong Kong/Macau card.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_CARD_TYPE, defaultValue = "1")
    private int cardType = 1;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_ALIAS)
    private String alias;

    public CitizenIdentityCard() {
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getPeriodOfValidity() {
        return periodOfValidity;
    }

    public void setPeriodOfValidity(String periodOfValidity) {
        this.periodOfValidity = periodOfValidity;
    }

    /**
     * The part before the separator without dots, e.g. "20100101"; null when there is none.
     */
    public String getStartPeriodOfValidity() {
        return getPartOfPeriodOfValidity(0);
    }

    /**
     * The part after the separator without dots, e.g. "20300101" (or a word such as "长期");
     * null when there is none.
     */
    public String getEndPeriodOfValidity() {
        return getPartOfPeriodOfValidity(1);
    }

    private String getPartOfPeriodOfValidity(int index) {
        // A null or empty text gives null for both start and end, without splitting.
        if (periodOfValidity == null || periodOfValidity.isEmpty()) {
            return null;
        }
        // split takes a regular expression, but a lone hyphen has no special meaning, so it cuts
        // at every hyphen; a text with two hyphens yields three parts, of which only the first two
        // are ever read. Trailing empty parts are dropped, so "2010.01.01-" gives one part and an
        // end of null.
        String[] parts = periodOfValidity.split(PERIOD_SEPARATOR);
        // An index beyond the parts found returns null; for "2010.01.01" with no hyphen, the start
        // is "20100101" and the end is null.
        if (parts.length <= index) {
            return null;
        }
        // The dot is escaped because replaceAll also takes a regular expression, where a bare dot
        // would match and erase every character. Trim runs after the dots are gone, so "
        // 2035.03.20" becomes "20350320".
        return parts[index].replaceAll("\\.", "").trim();
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public int getNumberOfIssues() {
        return numberOfIssues;
    }

    public void setNumberOfIssues(int numberOfIssues) {
        this.numberOfIssues = numberOfIssues;
    }

    /**
     * A new object returns 1, since the field starts at the same value as the column default, so a
     * card whose type was never set reads as an ID card.
     */
    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        // Prints every field, address and identity number included.
        return "CitizenIdentityCard{" +
                "identityNumber='" + identityNumber + '\'' +
                ", name='" + name + '\'' +
                ", gender=" + gender +
                ", nationality='" + nationality + '\'' +
                ", birthDate='" + birthDate + '\'' +
                ", address='" + address + '\'' +
                ", authority='" + authority + '\'' +
                ", periodOfValidity='" + periodOfValidity + '\'' +
                ", certificateNumber='" + certificateNumber + '\'' +
                ", numberOfIssues=" + numberOfIssues +
                ", cardType=" + cardType +
                ", alias='" + alias + '\'' +
                '}';
    }
}
