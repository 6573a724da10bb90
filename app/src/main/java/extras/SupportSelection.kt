/*
 * Starts at email (0) with the log unchecked; DialogActionListener writes channel.
 */
package extras

/** The support dialog's choices: the channel (0 email, 1 WhatsApp, 2 Telegram) and the error log. */
class SupportSelection {
    var channel = 0
    var writeLog = false
}
