package rpc

// `code` is numbered 0 to 16 as gRPC numbers its status codes.
class Status(val code: Int, val description: String?)

class StatusError(val status: Status) : RuntimeException(status.description)

class CheckedStatusError(val status: Status) : Exception(status.description)
