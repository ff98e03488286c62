/*
 * Defines the ORMLite-mapped row of the operator table: a login name, password, integer role,
 * description and enabled flag. The role and enabled flag have the same default in Java and in the
 * column definitions, so an instance built in code and a row inserted without those columns agree.
 * createDefault builds an ordinary-user account, and getUserNameByRole turns a role code into the
 * matching name constant.
 */
package com.quanetia.android.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 操作员
 * <p>
 */
@DatabaseTable(tableName = "operator")
public class Operator {
    public static final String OPERATOR_NAME_SUPERUSER = "superuser";
    public static final String OPERATOR_NAME_ADMIN = "admin";
    public static final String OPERATOR_NAME_USER = "user";
    public static final String OPERATOR_NAME_UNKNOWN = "unknown";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_USER_NAME = "user_name";
    public static final String COLUMN_NAME_PASSWORD = "password";
    public static final String COLUMN_NAME_ROLE = "role";
    public static final String COLUMN_NAME_ENABLED = "enabled";
    public static final String COLUMN_NAME_DESCRIPTION = "description";

    /**
     * Role codes are not ordered by privilege: user is 0, superuser is 1 and admin is 2, and -1
     * means unknown.
     */
    public static final int OPERATOR_TYPE_SUPERUSER = 1;
    public static final int OPERATOR_TYPE_USER = 0;
    public final static int OPERATOR_TYPE_UNKNOWN = -1;
    public static final int OPERATOR_TYPE_ADMIN = 2;

    @DatabaseField(generatedId = true, columnName = COLUMN_NAME_ID)
    private long id;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_USER_NAME)
    private String userName;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_PASSWORD)
    private String password;
    /**
     * The Java initializer and the column default are both -1, so an operator built with a
     * no-argument or id-only constructor counts as OPERATOR_TYPE_UNKNOWN until setRole is called.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_ROLE, defaultValue = "-1")
    private int role = OPERATOR_TYPE_UNKNOWN;
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_DESCRIPTION)
    private String description;
    /**
     * Defaults to true in Java and in the column, so new operators are enabled unless
     * setEnabled(false) is called.
     */
    @DatabaseField(columnName = COLUMN_NAME_ENABLED, defaultValue = "true", dataType = DataType.BOOLEAN)
    protected boolean enabled = true;

    public Operator() {
    }

    public Operator(long id) {
        this.id = id;
    }

    public Operator(long id, String userName, String password, int role, String description) {
        this.id = id;
        this.userName = userName;
        this.password = password;
        this.role = role;
        this.description = description;
    }

    /**
     * The id is left at 0 so that ORMLite generates it on insert. The user name "user" is the same
     * string getUserNameByRole returns for OPERATOR_TYPE_USER.
     */
    public static Operator createDefault() {
        Operator operator = new Operator();
        operator.setUserName("user");
        operator.setDescription("user");
        operator.setPassword("DEFAULT_PASSWORD");
        operator.setRole(OPERATOR_TYPE_USER);
        return operator;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "Operator{" +
                "id=" + id +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", role=" + role +
                ", description='" + description + '\'' +
                ", enabled=" + enabled +
                '}';
    }

    /**
     * Maps a role code to a name. For example, 2 gives "admin" and 0 gives "user", while any code
     * not listed, such as -1 or 5, falls through to "unknown".
     */
    public static String getUserNameByRole(int role) {
        String name;

        if (role == OPERATOR_TYPE_ADMIN) {
            name = OPERATOR_NAME_ADMIN;

        } else if (role == OPERATOR_TYPE_SUPERUSER) {
            name = OPERATOR_NAME_SUPERUSER;
        } else if (role == OPERATOR_TYPE_USER) {
            name = OPERATOR_NAME_USER;
        } else {
            name = OPERATOR_NAME_UNKNOWN;
        }

        return name;
    }
}
