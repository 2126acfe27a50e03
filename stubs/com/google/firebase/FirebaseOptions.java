// Stand-in for Firebase's FirebaseOptions: the project, application and API key values, kept as given.
package com.google.firebase;

/**
 * Keeps every value unchecked; Firebase's builder rejects an empty application id or API key.
 */
public class FirebaseOptions {
    public final String projectId;
    public final String applicationId;
    public final String apiKey;

    private FirebaseOptions(Builder builder) {
        projectId = builder.projectId;
        applicationId = builder.applicationId;
        apiKey = builder.apiKey;
    }

    public static class Builder {
        private String projectId;
        private String applicationId;
        private String apiKey;

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
