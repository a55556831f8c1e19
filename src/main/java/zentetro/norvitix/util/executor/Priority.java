package zentetro.norvitix.util.executor;

/**
 * 优先级枚举类
 */
public enum Priority {
    /**
     * 立即
     */
    IMMEDIATE,
    /**
     * 高
     */
    HIGH,
    /**
     * 正常
     */
    NORMAL,
    /**
     * 低
     */
    LOW,
    /**
     * 优先级
     */
    priority
}
