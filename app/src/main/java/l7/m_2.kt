package l7

/** The support dialog's choices: the channel (0 email, 1 WhatsApp, 2 Telegram) and the error log. */
class m_2 {
    var channel = 0
    var writeLog = false
}
