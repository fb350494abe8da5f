package unnamed;

/**
 * @apiNote 接口调用异常
 */
public class ApiException extends Exception {

}
