/*
 * Serializable holder of one boxed Boolean flag; it is null until setNewAccount is called, so
 * unboxing it earlier throws NullPointerException.
 */
package com.zalrodor.mayanksinghal.rentlal.model;

import java.io.Serializable;

public class AccountDetail implements Serializable {

    private Boolean isNewAccount;

    public Boolean getNewAccount() {
        return isNewAccount;
    }

    public void setNewAccount(Boolean newAccount) {
        isNewAccount = newAccount;
    }
}
