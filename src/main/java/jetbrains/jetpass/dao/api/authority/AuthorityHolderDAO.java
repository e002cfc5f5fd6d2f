package jetbrains.jetpass.dao.api.authority;

import jetbrains.jetpass.api.authority.AuthorityHolder;
import jetbrains.jetpass.dao.api.DAO;

/**
 * Reads authority holders.
 */
public interface AuthorityHolderDAO<T extends AuthorityHolder> extends DAO<T> {
}
