package jetbrains.jetpass.dao.api.authority;

import jetbrains.jetpass.api.authority.UserGroup;
import jetbrains.jetpass.dao.api.MutableDAO;
import jetbrains.jetpass.dao.api.NamedDAO;

/**
 * DAO for user groups.
 */
public interface UserGroupDAO extends NamedDAO<UserGroup>, MutableDAO<UserGroup>, AuthorityHolderDAO<UserGroup> {
    /**
     * Returns the group that has all users as its members.
     */
    UserGroup getRootUserGroup();
}
