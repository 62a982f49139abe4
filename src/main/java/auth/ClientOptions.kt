package auth

// The options of one sign-in client.
class ClientOptions
