package com.velrelia.example;

import com.velrelia.hibernate.core.dao.ViewObjectImpl;

/**
 * The application's DAO of User.
 */
public class UserDao extends ViewObjectImpl<User> {
}
