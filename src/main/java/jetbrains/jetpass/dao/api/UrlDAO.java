/*
 * Resolves URLs for user profiles, group pages and avatar images; avatars are looked up by id, by
 * email or as a default, each at a requested size.
 */
package jetbrains.jetpass.dao.api;

import java.net.URI;

import jetbrains.jetpass.api.authority.User;
import jetbrains.jetpass.api.authority.UserGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides URLs for users and user groups.
 *
 */
public interface UrlDAO {
    String getUserProfileUrl(User user);

    String getUserGroupUrl(UserGroup group);

    @NotNull
    URI getAvatar(String id, Integer size);

    @Nullable
    AvatarInfo getInfo(String id, Integer size);

    URI getDefaultAvatar(Integer size);

    URI getEmailAvatar(String email, Integer size);

    /**
     * Immutable pair of an avatar URI and an id, returned by getInfo, which may return null
     * instead.
     */
    class AvatarInfo {
        @NotNull
        private final URI uri;
        @NotNull
        private final String id;

        public AvatarInfo(@NotNull URI uri, @NotNull String id) {
            this.uri = uri;
            this.id = id;
        }

        @NotNull
        public URI getURI() {
            return uri;
        }

        @NotNull
        public String getId() {
            return id;
        }
    }
}
