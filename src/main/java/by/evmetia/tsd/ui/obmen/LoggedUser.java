package by.evmetia.tsd.ui.obmen;

/**
 * Пользователь, вошедший на сервер
 */
public class LoggedUser {
    public String login;
}
