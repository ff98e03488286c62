/*
 * Manages operator accounts by role: it checks whether a role has registered, turns the plain user
 * on or off, matches passwords and inserts, updates or deletes operators. Passwords of every role
 * other than the user role pass through MD5Utils.encrypt with PASSWORD_ENCRYPTION_KEY.
 * insertOperator and updateOperator store that encoded value and isOperatorMatched compares
 * against it, so all three must apply the same transform. Each method catches SQLException, prints
 * it and returns false or null, so a database error looks the same as no match.
 */
package com.quanetia.android.common.data.dao;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quanetia.android.crypto.MD5Utils;
import com.quanetia.android.db.dao.impl.OperatorDaoImpl;
import com.quanetia.android.db.entity.Operator;

import java.sql.SQLException;
import java.util.List;

/**
 * 操作员信息查询操作类
 * @see OperatorDaoImpl
 */
public class OperatorDao extends OperatorDaoImpl {

    /**
     * Key handed to MD5Utils.encrypt for non-user passwords; changing it stops every stored
     * non-user password from matching.
     */
    private static final String PASSWORD_ENCRYPTION_KEY = "PASSWORD_ENCRYPTION_KEY_PLACEHOLDER";

    // Operator roles: 0 = user, 1 = superuser, 2 = admin

    public OperatorDao(Context context){
        super(context);
    }

    /**
     * true if any row has this role; false when none exist or the query throws.
     */
    public boolean isOperatorSignUp(int role) {
        try {
            QueryBuilder<Operator, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("role", role);

            Operator operator = queryForFirst(queryBuilder.prepare());
            if(operator != null) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isAdminSignUp() {
        return isOperatorSignUp(Operator.OPERATOR_TYPE_ADMIN);
    }

    public boolean isSuperuserSignUp() {
        return isOperatorSignUp(Operator.OPERATOR_TYPE_SUPERUSER);
    }

    /**
     * A single pass over all rows sets one flag per role found, other roles are ignored, and only
     * both flags together give true.
     */
    public boolean isAdminAndSuperuserSignUp() {
        boolean isAdminSignUp = false;
        boolean isSuperuserSignUp = false;
        try {
            List<Operator> operatorList = queryForAll();
            if(operatorList != null && !operatorList.isEmpty()) {
                for(Operator operatorTmp : operatorList) {
                    if(operatorTmp.getRole() == Operator.OPERATOR_TYPE_ADMIN) {
                        isAdminSignUp = true;
                    } else if(operatorTmp.getRole() == Operator.OPERATOR_TYPE_SUPERUSER) {
                        isSuperuserSignUp = true;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if(isAdminSignUp && isSuperuserSignUp) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * true only when a user-role row exists with enabled set.
     */
    public boolean isUserEnabled() {
        try {
            QueryBuilder<Operator, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("role", Operator.OPERATOR_TYPE_USER).and().eq("enabled", true);

            Operator operator = queryForFirst(queryBuilder.prepare());

            if(operator != null) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets enabled on every user-role row; false when there is no such row, since no row changes.
     */
    public boolean enableUser(boolean enabled) {
        try {
            UpdateBuilder<Operator, Long> updateBuilder = updateBuilder();
            updateBuilder.where().eq("role", Operator.OPERATOR_TYPE_USER);
            updateBuilder.updateColumnValue("enabled", enabled);

            long rows = update(updateBuilder.prepare());
            if(rows > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * First row of queryForEq for the role, or null when none exist or the query throws.
     */
    public Operator queryOperator(int role) {
        try {
            List<Operator> operatorList = queryForEq("role", role);
            if(operatorList != null && !operatorList.isEmpty()) {
                return operatorList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The candidate password is encoded the same way insertOperator stores it, so the user role is
     * compared as given and the other roles in encoded form.
     */
    public boolean isOperatorMatched(int role, String password) {
        try {
            String passwordNew = password;
            if(role != Operator.OPERATOR_TYPE_USER && passwordNew != null) {
                passwordNew = MD5Utils.encrypt(passwordNew, PASSWORD_ENCRYPTION_KEY);
            }
            QueryBuilder<Operator, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("role", role).and().eq("password", passwordNew);

            List<Operator> operatorList = query(queryBuilder.prepare());
            if(operatorList != null && !operatorList.isEmpty()) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes every row with the role; true when at least one row went away.
     */
    public boolean deleteOperator(int role) {
        try {
            DeleteBuilder<Operator, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("role", role);

            long rows = delete(deleteBuilder.prepare());
            if(rows > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Encodes the password on the passed object itself, so the caller's Operator keeps the encoded
     * value and passing it in again would encode it twice.
     */
    public boolean insertOperator(Operator operator) {
        try {
            String passwordOri = operator.getPassword();
            if(operator.getRole() != Operator.OPERATOR_TYPE_USER && passwordOri != null) {
                operator.setPassword(MD5Utils.encrypt(passwordOri, PASSWORD_ENCRYPTION_KEY));
            }

            // A preset id goes through a plain insert; otherwise insertIfNotExists is used and any
            // non-null result counts as success.
            if(operator.getId() > 0) {
                long rows = insert(operator);
                if(rows > 0) {
                    return true;
                }
            } else {
                Operator operatorInsert = insertIfNotExists(operator);
                if(operatorInsert != null) {
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Expects the plain password on the object, because non-user passwords are encoded here before
     * the update and an already encoded value would be encoded again.
     */
    public boolean updateOperator(Operator operator) {
        try {
            String passwordOri = operator.getPassword();
            if(operator.getRole() != Operator.OPERATOR_TYPE_USER && passwordOri != null) {
                operator.setPassword(MD5Utils.encrypt(passwordOri, PASSWORD_ENCRYPTION_KEY));
            }

            long rows = update(operator);
            if(rows > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getDaoOperator() {
        return "LOCAL";
    }
}
