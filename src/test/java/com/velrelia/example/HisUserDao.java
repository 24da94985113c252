package com.velrelia.example;

import com.velrelia.hibernate.core.dao.ViewObjectImpl;

import saaf.common.fmw.history.model.entities.HisUser;

/**
 * The DAO of UserDao's history, bean hisUserDao of history-context.xml.
 */
public class HisUserDao extends ViewObjectImpl<HisUser> {
}
