/*
 * Checks the messages built by the data-access exception subclasses, and how code, message and
 * cause are passed through.
 */
package jetbrains.jetpass.dao.api;

import org.junit.Test;

import static org.junit.Assert.*;

public class DataAccessExceptionTest {
    @Test
    public void exceptionsCarryTheirMessagesAndCode() {
        assertEquals("Field login for User is required", new EmptyFieldException("User", "login").getMessage());
        assertEquals("Field email for User must be unique", new NotUniqueFieldException("User", "email").getMessage());
        assertEquals("Item of type User with id [42] is not found", new ItemNotFoundException("User", "42").getMessage());
        assertEquals("Delete User [42] is forbidden", new SecurityViolationException("Delete", "User", "42").getMessage());

        Throwable cause = new RuntimeException("cause");
        // The arguments are code, message, cause in that order: the first one comes back from
        // getCode, the second from getMessage.
        SelfAccessExtendException selfAccess = new SelfAccessExtendException("self-extend", "no", cause);
        assertEquals("self-extend", selfAccess.getCode());
        assertEquals("no", selfAccess.getMessage());
        assertSame(cause, selfAccess.getCause());

        DataWriteException write = new DataWriteException("failed", cause);
        assertEquals("failed", write.getMessage());
        assertSame(cause, write.getCause());
        // Nothing sets a code on DataWriteException, so it keeps the field's default of null.
        assertNull(write.getCode());
    }

    /**
     * A type that is null or empty drops the "for <type>" clause, and getShortMessage returns only
     * the reason given to the constructor.
     */
    @Test
    public void fieldMessageDropsTheTypeClauseWhenTypeIsNullOrEmpty() {
        assertEquals("Field name must be unique", new NotUniqueFieldException(null, "name").getMessage());
        FieldException empty = new FieldException("is bad", "", "name");
        assertEquals("Field name is bad", empty.getMessage());
        assertEquals("is bad", empty.getShortMessage());
    }
}
